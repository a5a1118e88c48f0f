/*
 * Charge phases with fixed network ids and a charging flag; byNetworkId turns a received id back
 * into a phase.
 */
package com.welrelio.invincible_dmc.api.skill;

/**
 * Where the client's Judgement Cut charge stands: idle, charging, or fully charged (a cut released
 * then is a perfect one). The network id is the wire form and the skill data value.
 */
public enum JudgementCutChargePhase {
    /**
     * IDLE is the only phase whose charging flag is false.
     */
    IDLE(0, false),
    CHARGING(1, true),
    FULL_CHARGE(2, true);

    private final int networkId;
    private final boolean charging;

    JudgementCutChargePhase(int networkId, boolean charging) {
        this.networkId = networkId;
        this.charging = charging;
    }

    public int networkId() {
        return this.networkId;
    }

    /** The charge is held: the weapon selection waits. */
    public boolean isCharging() {
        return this.charging;
    }

    /** The phase with this network id; IDLE for an unknown one, never null. */
    public static JudgementCutChargePhase byNetworkId(int networkId) {
        // Linear scan; for example, 2 gives FULL_CHARGE, while 5 or -1 falls back to IDLE.
        for (JudgementCutChargePhase phase : values()) {
            if (phase.networkId == networkId) return phase;
        }
        return IDLE;
    }
}
