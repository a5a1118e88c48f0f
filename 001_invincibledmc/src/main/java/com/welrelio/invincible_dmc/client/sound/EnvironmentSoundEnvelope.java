/*
 * Fades a gain between 1 and 0 using smoothstep easing, over 5 ticks when frozen and 12 when not;
 * tick runs once per tick, and each change of freeze state restarts the ramp from the current
 * gain.
 */
package com.welrelio.invincible_dmc.client.sound;

public final class EnvironmentSoundEnvelope {
    private static final int FADE_OUT_TICKS = 5;
    private static final int FADE_IN_TICKS = 12;

    private boolean frozen;
    private int transitionTicks;
    private float origin = 1.0F;
    private float gain = 1.0F;

    public void tick(boolean freeze) {
        if (freeze != this.frozen) {
            this.frozen = freeze;
            // Starting from the current gain, not the end value, lets a reversed fade continue
            // without a jump.
            this.origin = gain;
            this.transitionTicks = 0;
        }
        int ticks = frozen ? FADE_OUT_TICKS : FADE_IN_TICKS;
        transitionTicks = Math.min(ticks, transitionTicks + 1);
        // Fading out after 2 ticks gives t = 0.4 and eased = 0.352.
        float t = (float) transitionTicks / ticks;
        // Smoothstep easing between the starting gain and the target gain
        float eased = t * t * (3.0F - 2.0F * t);
        float target = frozen ? 0.0F : 1.0F;
        gain = origin + (target - origin) * eased;
    }

    public float gain() {
        return gain;
    }

    public boolean shouldPause() {
        // Zero is reached exactly once t hits 1, because the gain then becomes origin minus
        // origin.
        return frozen && gain == 0.0F;
    }

    public boolean active() {
        return frozen || gain < 1.0F;
    }

    public void reset() {
        frozen = false;
        transitionTicks = 0;
        origin = 1.0F;
        gain = 1.0F;
    }
}
