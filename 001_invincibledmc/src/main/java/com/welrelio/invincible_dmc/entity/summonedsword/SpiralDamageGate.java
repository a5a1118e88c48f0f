package com.welrelio.invincible_dmc.entity.summonedsword;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Allows at most one hit per target every {@link #HIT_INTERVAL_TICKS} ticks,
 * and only during the tick last started with {@link #beginTick(long)}.
 */
final class SpiralDamageGate {
    static final int HIT_INTERVAL_TICKS = 5;

    private final Map<UUID, Long> nextAttemptByTarget = new HashMap<>();
    private long lastSampleTime = Long.MIN_VALUE;

    boolean beginTick(long gameTime) {
        // Same or earlier times are refused, so each tick is begun once.
        if (gameTime <= lastSampleTime) return false;
        lastSampleTime = gameTime;
        // Dropping entries due by now frees a target hit at tick 100 (stored 105) from tick 105.
        nextAttemptByTarget.values().removeIf(next -> next <= gameTime);
        return true;
    }

    boolean tryAcquire(UUID target, long gameTime) {
        if (gameTime != lastSampleTime || nextAttemptByTarget.containsKey(target)) return false;
        nextAttemptByTarget.put(target, gameTime + HIT_INTERVAL_TICKS);
        return true;
    }

    void clear() {
        nextAttemptByTarget.clear();
        lastSampleTime = Long.MIN_VALUE;
    }
}
