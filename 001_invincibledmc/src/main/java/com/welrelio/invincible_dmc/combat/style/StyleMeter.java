/*
 * Tracks a style rank and its gauge: awards add whole points and can climb several ranks at once,
 * damage drops the rank and empties the gauge, and time drains the gauge at the rank's speed. A
 * guard timer restarts on every rank change and is only counted down by advanceRankDownGuard;
 * lowerEmptyRank drops one rank once the gauge is exactly zero.
 */
package com.welrelio.invincible_dmc.combat.style;

import java.util.Objects;

public final class StyleMeter {
    private StyleRank rank = StyleRank.NONE;
    private float gauge;
    private float rankDownGuardTimer;

    public void applySnapshot(StyleRank rank, float gauge) {
        this.rank = Objects.requireNonNull(rank);
        this.gauge = rank.clampGauge(gauge);
        this.rankDownGuardTimer = 0;
    }

    public int addAcceptedAttack(float stylishPoint, float stylishBonus, float selectedOneActionMag,
                                 boolean finish) {
        requireNonNegative(stylishPoint); requireNonNegative(stylishBonus);
        requireNonNegative(selectedOneActionMag);
        double hitBonus = finish ? StyleRank.FINISH_BONUS : 1.0;
        // Computed in double, e.g. 100 points × 1.5 bonus × 1 magnitude gives 150, scaled by
        // FINISH_BONUS on a finishing hit.
        return addConvertedPoints((float) (hitBonus * stylishPoint * stylishBonus * selectedOneActionMag));
    }

    public int addAcceptedBonus(float goldenBeetleAddPoint, float stylishBonus) {
        requireNonNegative(goldenBeetleAddPoint); requireNonNegative(stylishBonus);
        return addConvertedPoints((float) ((double) stylishBonus * goldenBeetleAddPoint));
    }

    private int addConvertedPoints(float points) {
        if (!Float.isFinite(points) || points >= Integer.MAX_VALUE) {
            throw new IllegalArgumentException(
                    "Style award is outside the native signed conversion domain");
        }
        // Fractions are dropped, so 149.9 adds 149, which is also returned.
        int whole = (int) points;
        float projected = gauge + whole;
        if (projected >= Integer.MAX_VALUE) {
            throw new IllegalArgumentException(
                    "Style gauge is outside the native signed conversion domain");
        }
        gauge = projected;
        // Strict comparison, so a gauge equal to capacity stays; with capacity 100 a gauge of 250
        // carries 150 into the next rank and loops if that still overflows.
        while (gauge > rank.capacity() && rank != StyleRank.SSS) {
            float excess = (int) gauge - rank.capacity();
            rank = StyleRank.byId(rank.ordinal() + 1);
            rankDownGuardTimer = StyleRank.NO_RANK_GAUGE_DOWN_FRAME;
            gauge = excess;
        }
        // SSS has no next rank, so its gauge is capped.
        if (rank == StyleRank.SSS) gauge = Math.min(gauge, rank.capacity());
        return whole;
    }

    public void applyEligibleDamage() {
        rank = switch (rank) {
            case B -> StyleRank.D;
            case A -> StyleRank.C;
            case S, SS, SSS -> StyleRank.B;
            case NONE, D, C -> StyleRank.NONE;
        };
        gauge = 0;
        rankDownGuardTimer = StyleRank.NO_RANK_GAUGE_DOWN_FRAME;
    }

    public boolean advanceRankDownGuard(float deltaFrames) {
        requireNonNegative(deltaFrames);
        rankDownGuardTimer = Math.max(0, rankDownGuardTimer - deltaFrames);
        // True once the timer has run out, including when it was already 0.
        return rankDownGuardTimer == 0;
    }

    public void decreaseGauge(float deltaFrames) {
        requireNonNegative(deltaFrames);
        // Floored at 0, the exact value lowerEmptyRank tests for.
        gauge = Math.max(0, (float) (gauge - (double) rank.decreaseSpeed() * deltaFrames));
    }

    public float rankDownGuardTimer() {
        return rankDownGuardTimer;
    }

    public void lowerEmptyRank() {
        if (gauge == 0 && rank != StyleRank.NONE) {
            rank = StyleRank.byId(rank.ordinal() - 1);
            rankDownGuardTimer = StyleRank.NO_RANK_GAUGE_DOWN_FRAME;
        }
    }

    private static void requireNonNegative(float value) {
        if (!Float.isFinite(value) || value < 0) {
            throw new IllegalArgumentException("Style input must be finite and non-negative");
        }
    }

    public void reset() {
        rank = StyleRank.NONE;
        gauge = 0;
        rankDownGuardTimer = 0;
    }

    public float gauge() {
        return gauge;
    }

    public StyleRank rank() {
        return rank;
    }
}
