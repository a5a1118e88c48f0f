/*
 * Keeps the client's movement-key state between ticks and turns each up-to-down change into a
 * timestamped DirectionEvent. update compares this tick's keys with the mask saved on the last
 * call, so only new presses are logged. A combo caller reads events() and then calls clear(), so
 * the same presses cannot match twice.
 */
package com.welrelio.invincible_dmc.client.input;

import com.welrelio.invincible_dmc.conditions.DirectionalSequenceCondition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.Input;

/**
 * Client side: which movement keys are held, and the recent presses of each (at most 16, oldest
 * dropped first). The event record travels in combo packets, so the server loads it too.
 */
public final class DirectionTracker {
    public record DirectionEvent(DirectionalSequenceCondition.Direction direction, long tick) {}

    private static final int MAX_EVENTS = 16;

    private final List<DirectionEvent> events = new ArrayList<>();
    private int held;

    /** Reads the movement keys at this tick; returns the held bits 0..3 (forward, back, left, right). */
    public int update(Input input, long tick) {
        // Indexed by Direction ordinal, so this array's order must match the enum's declaration
        // order.
        boolean[] down = {input.f_108568_, input.f_108569_, input.f_108570_, input.f_108571_};
        int next = 0;
        for (DirectionalSequenceCondition.Direction direction : DirectionalSequenceCondition.Direction.values()) {
            if (!down[direction.ordinal()]) continue;
            next |= 1 << direction.getBit();
            // Logs only a change: a key already set in last tick's mask adds no event, so holding
            // a key for ten ticks records one press.
            if ((this.held & 1 << direction.getBit()) == 0) {
                // Removing index 0 keeps the list at 16 entries with the oldest press gone.
                if (this.events.size() == MAX_EVENTS) this.events.remove(0);
                this.events.add(new DirectionEvent(direction, tick));
            }
        }
        this.held = next;
        return next;
    }

    public List<DirectionEvent> events() {
        // Returns an unmodifiable snapshot, so callers cannot edit the log and later presses do
        // not appear in a list they already hold.
        return List.copyOf(this.events);
    }

    /** Forgets the recorded presses once a combo used them, so one motion counts once. */
    public void clear() {
        this.events.clear();
    }
}
