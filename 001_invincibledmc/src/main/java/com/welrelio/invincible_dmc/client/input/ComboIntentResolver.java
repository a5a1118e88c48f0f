/*
 * Builds ComboInputIntent records for presses and holds. press stores each combo type's tick to
 * derive the interval since its previous press; hold fills in held ticks, the long-press flag and
 * the direction mask. The per-type map is the only state, so intervals are correct only if one
 * resolver sees every press.
 */
package com.welrelio.invincible_dmc.client.input;

import com.welrelio.invincible_dmc.DMConfig;
import com.welrelio.invincible_dmc.api.skill.ComboType;
import com.welrelio.invincible_dmc.conditions.DirectionalSequenceCondition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a combo key press into an intent: the key, how long it has been held, the time since its
 * previous press and the direction motion that came before it.
 */
public final class ComboIntentResolver {
    public record ComboInputIntent(ComboType type, boolean isLongPress, int pressDuration, long pressIntervalMs,
                                   int directionMask, List<DirectionTracker.DirectionEvent> directionEvents,
                                   long captureTick) {}

    private final Map<ComboType, Long> lastPressTicks = new HashMap<>();

    /** An intent for a key that went down at this tick (a tick is 50 ms). */
    public ComboInputIntent press(ComboType type, List<DirectionTracker.DirectionEvent> directions, long tick) {
        Long previous = this.lastPressTicks.put(type, tick);
        // The first press of a type gets interval 0; presses at ticks 100 and 106 give (106 - 100)
        // * 50 = 300 ms.
        long interval = previous == null ? 0L : (tick - previous) * 50L;
        return hold(type, 0, interval, directions, tick);
    }

    /** An intent for a key held for this many ticks; from the configured threshold on it is a long press. */
    public ComboInputIntent hold(ComboType type, int heldTicks, long intervalMs, List<DirectionTracker.DirectionEvent> directions,
                                 long tick) {
        // Events after the capture tick are dropped, so a press resolved later sees only motion up
        // to its own tick.
        List<DirectionTracker.DirectionEvent> events = directions.stream().filter(event -> event.tick() <= tick).toList();
        // With a threshold of 10, 9 held ticks is a short press and 10 is a long press.
        return new ComboInputIntent(type, heldTicks >= DMConfig.LONG_PRESS_THRESHOLD.get(), heldTicks, intervalMs, DirectionalSequenceCondition.mask(events, tick),
                events, tick);
    }
}
