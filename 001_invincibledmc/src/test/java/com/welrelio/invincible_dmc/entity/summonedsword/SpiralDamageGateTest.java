/*
 * Checks SpiralDamageGate's rules: a target is granted only within a tick opened by beginTick, at
 * most once every five ticks, and clear forgets all ticks and hits.
 */
package com.welrelio.invincible_dmc.entity.summonedsword;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class SpiralDamageGateTest {
    @Test
    void oneHitPerTargetEveryFiveTicksOnlyInTheBegunTick() {
        SpiralDamageGate gate = new SpiralDamageGate();
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        assertFalse(gate.tryAcquire(a, 100));
        assertTrue(gate.beginTick(100));
        // beginTick reports false when the same tick is begun again.
        assertFalse(gate.beginTick(100));
        assertTrue(gate.tryAcquire(a, 100));
        assertFalse(gate.tryAcquire(a, 100));
        assertTrue(gate.tryAcquire(b, 100));
        assertFalse(gate.tryAcquire(b, 101));
        assertTrue(gate.beginTick(104));
        // a was hit at 100, so 104 (four ticks on) is refused and 105 (five on) is allowed.
        assertFalse(gate.tryAcquire(a, 104));
        assertTrue(gate.beginTick(105));
        assertTrue(gate.tryAcquire(a, 105));
        gate.clear();
        assertTrue(gate.beginTick(50));
        assertTrue(gate.tryAcquire(a, 50));
    }
}
