package com.welrelio.invincible_dmc.api.animation.types.customStun;

/**
 * Priority tiers for custom stun animations.
 * A new stun can always interrupt a lower-priority stun.
 * Attacks with the same priority CAN interrupt themselves (re-apply).
 */
public enum CustomStunPriority {
    NONE(-1),
    LOW(0),
    NORMAL(100),
    HIGH(200);

    private final int value;

    CustomStunPriority(int value) {
        this.value = value;
    }

    /**
     * Can this priority interrupt (override) an active stun at the given priority level?
     */
    public boolean canInterrupt(CustomStunPriority activePriority) {
        // Uses >=, so equal tiers interrupt each other, and NONE (-1) can only interrupt NONE.
        return this.value >= activePriority.value;
    }
}
