/*
 * Tests the scoring pieces directly, with no game running. StyleMeter covers gauge, rank overflow,
 * decay and drops; StyleSession covers repeat limits, cooldowns and the combat lifecycle over
 * explicit tick numbers; StyleMoveCatalog maps animation ids to moves. Ticks are passed as
 * arguments, so every timing rule can be checked exactly.
 */
package com.welrelio.invincible_dmc.combat.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class StyleScoringTest {
    private static final String YAMATO = "invincible_dmc:biped/yamato/attack/yamato_";
    private final UUID a = UUID.randomUUID(), b = UUID.randomUUID();

    @Test
    void meterTruncatesCarriesOverflowCapsSssAndDropsOnDamage() {
        StyleMeter meter = new StyleMeter();
        // 450.9 is cut down to 450, and 450 minus 400 for NONE leaves D with 50.
        assertEquals(450, meter.addAcceptedBonus(450.9F, 1F));
        assertEquals(StyleRank.D, meter.rank());
        assertEquals(50F, meter.gauge());
        // SS at 900 plus 300 becomes SSS with 500 in the gauge.
        meter.applySnapshot(StyleRank.SS, 900F);
        meter.addAcceptedAttack(300F, 1F, 1F, true);
        assertEquals(StyleRank.SSS, meter.rank());
        assertEquals(500F, meter.gauge());
        // At SSS the gauge stops at 1000 instead of ranking up again.
        meter.addAcceptedAttack(600F, 1F, 1F, false);
        assertEquals(1000F, meter.gauge());
        // Each pair is the rank before and after damage: one hit drops two ranks, and C falls to
        // NONE, always with an empty gauge.
        StyleRank[][] drops = {{StyleRank.SSS, StyleRank.B}, {StyleRank.A, StyleRank.C}, {StyleRank.B, StyleRank.D}, {StyleRank.C, StyleRank.NONE}};
        for (StyleRank[] drop : drops) {
            meter.applySnapshot(drop[0], 100F);
            meter.applyEligibleDamage();
            assertEquals(drop[1], meter.rank());
            assertEquals(0F, meter.gauge());
        }
        meter.applySnapshot(StyleRank.B, 10F);
        // At B a decrease of 3 removes 3.9, which leaves 6.1.
        meter.decreaseGauge(3F);
        assertEquals(6.1F, meter.gauge(), 1e-5F);
        meter.decreaseGauge(10F);
        // Once the gauge is empty, lowerEmptyRank steps B down one rank to C.
        meter.lowerEmptyRank();
        assertEquals(StyleRank.C, meter.rank());
        assertThrows(IllegalArgumentException.class, () -> meter.addAcceptedBonus(-1F, 1F));
    }

    @Test
    void sessionLimitsRepeatsSameTickHitsFinishedTargetsAndBonuses() {
        StyleSession session = new StyleSession();
        StyleMove move = new StyleMove("test", 100, 90, 5, 2, 2);
        // The first hit on a target scores the full 100 points.
        assertEquals(100, session.attack(move, a, 0, false));
        // A second target hit in the same tick scores half, 50.
        assertEquals(50, session.attack(move, b, 0, false));
        // Hitting the same target again on the next tick scores nothing, but at tick 2 it scores
        // in full again.
        assertEquals(0, session.attack(move, a, 1, false));
        assertEquals(100, session.attack(move, a, 2, false));
        // At tick 4 another hit on a scores nothing, while b's hit in the next step is stopped by
        // the family block instead.
        assertEquals(0, session.attack(move, a, 4, false));
        // The action lasts 5 ticks; the family is blocked until tick 30 (90 frames at NONE).
        assertEquals(0, session.attack(move, b, 5, false));
        assertEquals(0, session.attack(move, b, 29, false));
        assertEquals(100, session.attack(move, b, 30, false));
        StyleMove other = new StyleMove("other", 100, 90, 5, 2, 2);
        // A new move at tick 31, with the flag set to true, doubles its 100 to 200.
        assertEquals(200, session.attack(other, a, 31, true));
        // A third move on the same target in the same tick scores nothing.
        assertEquals(0, session.attack(new StyleMove("third", 100, 90, 5, 2, 2), a, 31, false));
        assertEquals(150, session.bonus(StyleSession.Bonus.DODGE, 31));
        // The dodge bonus is on cooldown at tick 90 and scores again at 91, 60 ticks after tick
        // 31.
        assertEquals(0, session.bonus(StyleSession.Bonus.DODGE, 90));
        assertEquals(150, session.bonus(StyleSession.Bonus.DODGE, 91));
        // A new session gives no parry bonus at tick 0.
        assertEquals(0, new StyleSession().bonus(StyleSession.Bonus.PARRY, 0));
    }

    @Test
    void sessionFreezesDecaysRanksDownAndEnds() {
        StyleSession session = new StyleSession();
        session.attack(new StyleMove("big", 450, 90, 5, 1, 1), a, 0, false);
        // Frozen while the rank-up guard (30 ticks) runs, then D decays 2.25 a tick to zero and
        // waits 180 frames (60 ticks) empty before dropping.
        for (long tick = 1; tick <= 29; tick++) session.tick(tick, true, 6000);
        assertEquals(50F, session.meter().gauge());
        // The 50 points drain at 2.25 a tick within about 23 ticks, and the meter then sits empty
        // until tick 113 drops D.
        for (long tick = 30; tick <= 112; tick++) session.tick(tick, true, 6000);
        assertEquals(StyleRank.D, session.meter().rank());
        assertEquals(0F, session.meter().gauge());
        session.tick(113, true, 6000);
        assertEquals(StyleRank.NONE, session.meter().rank());
        // Falling to NONE does not end the session.
        assertTrue(session.active());
        session.tick(299, true, 200);
        assertTrue(session.active());
        // With a limit of 200, tick 300 ends combat, and tick returns false.
        assertFalse(session.tick(300, true, 200));
        assertFalse(session.active());
        assertFalse(session.tick(359, true, 200));
        // tick returns true at 360, 60 ticks after combat ended, matching the 60-tick ending
        // display.
        assertTrue(session.tick(360, true, 200));
        // After the session has ended, damage returns false.
        assertFalse(session.damage(361));
    }

    @Test
    void catalogKeysAliasesFallbackAndTaunts() {
        // Air and effect variants resolve to the same instance as the base rapidslash move.
        StyleMove rapid = StyleMoveCatalog.animation(YAMATO + "rapidslash");
        assertEquals("yamato/rapidslash", rapid.family());
        assertSame(rapid, StyleMoveCatalog.animation(YAMATO + "rapidslash_air"));
        assertSame(rapid, StyleMoveCatalog.animation("invincible_dmc:effect/rapid_slash_attack"));
        assertSame(StyleMoveCatalog.JUDGEMENT_CUT, StyleMoveCatalog.animation(YAMATO + "judgement_cut_air_fs"));
        // Yamato ids not in the catalog fall back to an 80-point move, but ids ending in _charging
        // and ids from other mods get null.
        assertEquals(80, StyleMoveCatalog.animation(YAMATO + "unlisted").points());
        assertNull(StyleMoveCatalog.animation(YAMATO + "unlisted_charging"));
        assertNull(StyleMoveCatalog.animation("epicfight:biped/combat/attack/sword_auto1"));
        assertTrue(StyleMoveCatalog.isAerialTaunt("invincible_dmc:biped/yamato/provocation/yamato_provocation_b_aerial"));
        assertFalse(StyleMoveCatalog.isAerialTaunt("invincible_dmc:biped/yamato/provocation/yamato_provocation_c"));
        // basicAttack returns the shared BASIC_PROJECTILE for these arguments.
        assertSame(StyleMoveCatalog.BASIC_PROJECTILE, StyleMoveCatalog.basicAttack("x", true, true));
        // 1001 points exceeds the 1000 gauge cap, so the constructor rejects it.
        assertThrows(IllegalArgumentException.class, () -> new StyleMove("x", 1001, 1, 1, 1, 1));
    }
}
