package com.welrelio.invincible_dmc.api.skill;

/**
 * Where the player is in charging a Judgement Cut, as the client reports it by network id.
 */
public enum JudgementCutChargePhase {
    IDLE(0, false),
    CHARGING(1, true),
    CHARGED(2, true);

    private final int networkId;
    private final boolean charging;

    JudgementCutChargePhase(int networkId, boolean charging) {
        this.networkId = networkId;
        this.charging = charging;
    }

    public int networkId() {
        return networkId;
    }

    public boolean isCharging() {
        return charging;
    }

    /** Unknown ids read as IDLE, never null. */
    public static JudgementCutChargePhase byNetworkId(int networkId) {
        for (JudgementCutChargePhase phase : values()) {
            if (phase.networkId == networkId) {
                return phase;
            }
        }
        return IDLE;
    }
}
