/*
 * Defines the ordered style ranks from NONE up to SSS and a few battle-timing constants measured
 * in frames. Each rank carries its gauge capacity, gauge decay speed, frames an empty gauge waits
 * before dropping a rank, a multiplier for repetition windows, and an RGB display color. A gauge
 * value is clamped into 0..capacity for the rank that holds it, and numeric ids map to ranks by
 * ordinal.
 */
package com.welrelio.invincible_dmc.combat.style;

public enum StyleRank {
    NONE(400, 0.5F, 0.0F, 1.0F, 0xA0A0A0),
    D(500, 0.75F, 180.0F, 1.0F, 0x78B6F2),
    C(600, 1.0F, 180.0F, 1.0F, 0x59CBE8),
    B(800, 1.3F, 180.0F, 1.25F, 0x68D99B),
    A(1000, 1.7F, 180.0F, 1.5F, 0xE7D46A),
    S(1000, 2.1F, 120.0F, 2.0F, 0xFFC44D),
    SS(1000, 2.5F, 120.0F, 3.0F, 0xFF944D),
    SSS(1000, 3.0F, 120.0F, 4.0F, 0xFF5353);

    public static final float NO_RANK_GAUGE_DOWN_FRAME = 90.0F;
    public static final float BATTLE_END_DISPLAY_FRAME = 180.0F;
    public static final float FINISH_BONUS = 2.0F;
    public static final float SAFETY_BATTLE_TIME = 900.0F;

    /**
     * values() returns a new array on each call, so it is cached once here and byId only reads it.
     */
    private static final StyleRank[] RANKS = values();

    private final int capacity;
    private final float decreaseSpeed;
    private final float emptyGaugeRankDownTime;
    private final float repetitionPreventionTimerMag;
    private final int color;

    StyleRank(int capacity, float decreaseSpeed, float emptyGaugeRankDownTime, float repetitionPreventionTimerMag, int color) {
        this.capacity = capacity;
        this.decreaseSpeed = decreaseSpeed;
        this.emptyGaugeRankDownTime = emptyGaugeRankDownTime;
        this.repetitionPreventionTimerMag = repetitionPreventionTimerMag;
        this.color = color;
    }

    public int capacity() {
        return this.capacity;
    }

    public float decreaseSpeed() {
        return this.decreaseSpeed;
    }

    public float emptyGaugeRankDownTime() {
        return this.emptyGaugeRankDownTime;
    }

    public float repetitionPreventionTimerMag() {
        return this.repetitionPreventionTimerMag;
    }

    public int color() {
        return this.color;
    }

    public float clampGauge(float gauge) {
        // NaN and infinities become 0 instead of passing through min/max, since Math.min would
        // return NaN.
        if (!Float.isFinite(gauge)) {
            return 0.0F;
        }
        return Math.max(0.0F, Math.min(this.capacity, gauge));
    }

    public float progress(float gauge) {
        // The fill fraction is in 0..1; for example, B with gauge 400 gives 400 / 800 = 0.5, and
        // gauge 900 clamps to 800 for 1.0.
        return this.clampGauge(gauge) / this.capacity;
    }

    public boolean hasDisplay(float gauge) {
        // Every real rank always shows, while NONE shows only once some gauge has built up.
        return this != NONE || this.clampGauge(gauge) > 0.0F;
    }

    public static StyleRank byId(int id) {
        // The id is the ordinal, so 3 gives B; any id outside 0..7 falls back to NONE instead of
        // throwing.
        if (id < 0 || id >= RANKS.length) {
            return NONE;
        }
        return RANKS[id];
    }
}
