/*
 * Scores one combatant's style over a battle: attacks and bonuses add points to a StyleMeter,
 * taking damage penalises it, and tick drains the gauge, drops ranks and ends the battle after a
 * quiet spell. Game ticks are turned into rank frames at three frames per tick. Attack points pass
 * through per-move-family repetition windows and per-target hit limits, and each target can give a
 * finish only once. reset clears everything, both when the end display runs out and when contact
 * comes back while a battle is ending.
 */
package com.welrelio.invincible_dmc.combat.style;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class StyleSession {
    /**
     * Rank timings are in frames, so 60 ticks equal 180 frames.
     */
    private static final float FRAMES_PER_TICK = 3.0F;

    public enum Bonus {
        DODGE(150, 60),
        PARRY(300, 80),
        ENEMY_STEP(150, 60),
        TAUNT(450, 120),
        TAUNT_HOLD(300, 60);

        private final int points;
        private final int cooldownTicks;

        Bonus(int points, int cooldownTicks) {
            this.points = points;
            this.cooldownTicks = cooldownTicks;
        }
    }

    private final StyleMeter meter = new StyleMeter();
    /**
     * One live repetition window per move family string, replaced once its readyAt tick passes.
     */
    private final Map<String, Repetition> repetitions = new HashMap<>();
    private final Map<Bonus, Long> bonusReady = new HashMap<>();
    private final Set<UUID> finishedTargets = new HashSet<>();
    /**
     * Long.MIN_VALUE marks a timestamp that is not set in this battle.
     */
    private long lastContact = Long.MIN_VALUE;
    private long lastAward = Long.MIN_VALUE;
    private long lastDamage = Long.MIN_VALUE;
    private long endingSince = Long.MIN_VALUE;
    private long lastTick = Long.MIN_VALUE;
    /**
     * Frames still to wait with an empty gauge before the rank drops one step.
     */
    private float emptyFrames = 0.0F;

    public StyleMeter meter() {
        return this.meter;
    }

    public boolean active() {
        return this.lastContact != Long.MIN_VALUE && this.endingSince == Long.MIN_VALUE;
    }

    public void contact(long tick) {
        // Contact during the ending phase starts a fresh battle instead of extending the old one.
        if (this.endingSince != Long.MIN_VALUE) {
            this.reset();
        }
        this.lastContact = tick;
    }

    public int attack(StyleMove move, UUID target, long tick, boolean finish) {
        this.contact(tick);
        // A target that has already been finished gives no points for any later hit, finishing or
        // not.
        if (this.finishedTargets.contains(target)) {
            return 0;
        }
        // Set.add returns false for a target already present, and the set stops growing at 1024
        // entries, so a finish counts at most once per target.
        boolean completesFinish = finish
                && this.finishedTargets.size() < 1024
                && this.finishedTargets.add(target);
        int awarded = this.attackWithinWindow(move, target, tick, completesFinish);
        // A finish blocked by the repetition window still pays the move's points once, as a bonus.
        if (awarded == 0 && completesFinish) {
            awarded = this.meter.addAcceptedBonus(move.points(), 1.0F);
        }
        if (awarded > 0) {
            this.awarded(tick);
        }
        return awarded;
    }

    private int attackWithinWindow(StyleMove move, UUID target, long tick, boolean finish) {
        Repetition repetition = this.repetitions.get(move.family());
        if (repetition != null && tick >= repetition.readyAt) {
            this.repetitions.remove(move.family());
            repetition = null;
        }
        if (repetition == null) {
            if (this.repetitions.size() >= 128) {
                return 0;
            }
            // The window outlives the action by at least one tick. For example, actionTicks 5,
            // repeatFrames 30 and rank B's 1.25 give ceil(30 * 1.25 / 3) = 13, which beats 6, so
            // readyAt is tick + 13.
            long readyAt = tick + Math.max(move.actionTicks() + 1,
                    (long) Math.ceil(move.repeatFrames() * this.meter.rank().repetitionPreventionTimerMag() / FRAMES_PER_TICK));
            repetition = new Repetition(tick + move.actionTicks(), readyAt);
            this.repetitions.put(move.family(), repetition);
        }
        // Hits count only while the move's action lasts, from tick to tick + actionTicks - 1.
        if (tick >= repetition.actionEnd) {
            return 0;
        }
        TargetHits hits = repetition.targets.get(target);
        if (hits == null) {
            if (repetition.targets.size() >= 8) {
                return 0;
            }
            hits = new TargetHits();
            repetition.targets.put(target, hits);
        }
        // Each target takes at most hitsPerTarget hits, and each one after the first must be at
        // least hitSpacingTicks after the last.
        if (hits.count >= move.hitsPerTarget()
                || hits.count > 0 && tick - hits.lastTick < move.hitSpacingTicks()) {
            return 0;
        }
        hits.count++;
        hits.lastTick = tick;

        // frameHits counts the hits scored by this family on the same tick, across all targets.
        if (repetition.frameTick != tick) {
            repetition.frameTick = tick;
            repetition.frameHits = 0;
        }
        // Each extra hit on the same tick is worth half the one before: 1, 0.5, 0.25, down to a
        // floor of 2^-8.
        float diminishing = Math.scalb(1.0F, -Math.min(8, repetition.frameHits++));
        return this.meter.addAcceptedAttack(move.points(), 1.0F, diminishing, finish);
    }

    public int bonus(Bonus bonus, long tick) {
        // A bonus needs an active battle; one never used has a ready tick of Long.MIN_VALUE, so it
        // fires at once.
        if (!this.active() || tick < this.bonusReady.getOrDefault(bonus, Long.MIN_VALUE)) {
            return 0;
        }
        this.bonusReady.put(bonus, tick + bonus.cooldownTicks);
        int awarded = this.meter.addAcceptedBonus(bonus.points, 1.0F);
        this.awarded(tick);
        return awarded;
    }

    public boolean damage(long tick) {
        // Damage is taken into account at most once every 10 ticks and needs an active battle; a
        // counted hit also counts as contact.
        if (!this.active() || this.lastDamage != Long.MIN_VALUE
                && tick - this.lastDamage < 10L) {
            return false;
        }
        this.lastDamage = tick;
        this.lastContact = tick;
        this.meter.applyEligibleDamage();
        // The empty-gauge timer restarts from whatever rank the meter holds after the damage
        // penalty.
        this.emptyFrames = this.meter.rank().emptyGaugeRankDownTime();
        return true;
    }

    private void awarded(long tick) {
        this.lastAward = tick;
        this.emptyFrames = this.meter.rank().emptyGaugeRankDownTime();
    }

    public boolean tick(long tick, boolean nearbyThreat, int combatTimeoutTicks) {
        // A second call for the same tick does nothing and returns false.
        if (this.lastTick == tick) {
            return false;
        }
        this.lastTick = tick;
        // Expired windows are purged even with no battle running, so the map does not keep stale
        // families.
        this.repetitions.values().removeIf(repetition -> tick >= repetition.readyAt);
        if (this.lastContact == Long.MIN_VALUE) {
            return false;
        }
        long idle = tick - this.lastContact;
        // The ending phase starts after combatTimeoutTicks without contact, but a nearby threat
        // holds it off until 900 frames, which is 300 ticks.
        if (this.endingSince == Long.MIN_VALUE && idle >= combatTimeoutTicks
                && (!nearbyThreat || idle * FRAMES_PER_TICK >= StyleRank.SAFETY_BATTLE_TIME)) {
            this.endingSince = tick;
        }
        if (this.endingSince != Long.MIN_VALUE) {
            // After 180 frames, which is 60 ticks, of ending, the session resets, and this is the
            // only case where tick returns true.
            if ((tick - this.endingSince) * FRAMES_PER_TICK >= StyleRank.BATTLE_END_DISPLAY_FRAME) {
                this.reset();
                return true;
            }
            return false;
        }
        boolean decayed = this.meter.advanceRankDownGuard(FRAMES_PER_TICK);
        // Decay waits for the meter's rank-down guard and for 20 ticks with no award.
        if (!decayed
                || this.lastAward != Long.MIN_VALUE && tick - this.lastAward < 20L) {
            return false;
        }
        // The gauge drains first, and the empty timer keeps restarting while any gauge remains.
        if (this.meter.gauge() > 0.0F) {
            this.meter.decreaseGauge(FRAMES_PER_TICK);
            this.emptyFrames = this.meter.rank().emptyGaugeRankDownTime();
        } else if (this.meter.rank() != StyleRank.NONE) {
            // With an empty gauge the timer counts down by 3 frames per tick; for rank D's 180
            // frames the drop comes after about 61 ticks, and then the timer restarts for the
            // lower rank.
            if (this.emptyFrames <= 0.0F) {
                this.meter.lowerEmptyRank();
                this.emptyFrames = this.meter.rank().emptyGaugeRankDownTime();
            } else {
                this.emptyFrames -= FRAMES_PER_TICK;
            }
        }
        return false;
    }

    public void reset() {
        this.meter.reset();
        this.repetitions.clear();
        this.bonusReady.clear();
        this.finishedTargets.clear();
        this.lastContact = Long.MIN_VALUE;
        this.lastAward = Long.MIN_VALUE;
        this.lastDamage = Long.MIN_VALUE;
        this.endingSince = Long.MIN_VALUE;
        this.lastTick = Long.MIN_VALUE;
        this.emptyFrames = 0.0F;
    }

    /**
     * One move family's window: when its action ends, when it expires, and the hits each target
     * has taken inside it.
     */
    private static final class Repetition {
        private final long actionEnd;
        private final long readyAt;
        private final Map<UUID, TargetHits> targets = new HashMap<>();
        private long frameTick = Long.MIN_VALUE;
        private int frameHits;

        private Repetition(long actionEnd, long readyAt) {
            this.actionEnd = actionEnd;
            this.readyAt = readyAt;
        }
    }

    /**
     * Hits scored on one target within a window, and the tick of the latest one.
     */
    private static final class TargetHits {
        private long lastTick;
        private int count;
    }
}
