/*
 * Turns a per-tick series of rank ordinals into announcement events. A rise is held for a short
 * delay, dropped if the rank falls below it, and emitted only when the cooldown allows.
 */
package com.welrelio.invincible_dmc.client.sound.style;

public final class StyleAnnouncerQueue {
    private int previous = -1;
    private int pending;
    private int delay;
    private int cooldown;

    public int tick(int rank) {
        rank = Math.max(0, Math.min(7, rank));
        if (previous < 0) {
            previous = rank;
            return 0;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        if (rank > previous) {
            pending = rank;
            delay = 3;
        } else if (rank < previous && pending > rank) {
            pending = 0;
        }
        previous = rank;
        if (delay > 0) {
            delay--;
        }
        // A rise seen on call N is emitted on call N+2 at the earliest, and the next emission
        // waits 12 more calls.
        if (pending > 0 && delay == 0 && cooldown == 0) {
            int emitted = pending;
            pending = 0;
            cooldown = 12;
            return emitted;
        }
        return 0;
    }

    public void clear() {
        previous = -1;
        pending = 0;
        delay = 0;
        cooldown = 0;
    }
}
