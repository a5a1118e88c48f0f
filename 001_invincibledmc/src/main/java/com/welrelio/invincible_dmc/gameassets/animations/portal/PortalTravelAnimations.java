/*
 * Registers three portal-travel animations through an Epic Fight AnimationBuilder and picks one of
 * them for each travel phase. The static accessors stay null until build has run, so forPhase only
 * returns a usable accessor after registration; before that it returns null for every phase.
 */
package com.welrelio.invincible_dmc.gameassets.animations.portal;

import com.welrelio.invincible_dmc.api.animation.types.PortalTravelAnimation;
import com.welrelio.invincible_dmc.entity.portal.PortalTravelPhase;

import yesman.epicfight.api.animation.AnimationManager;

/**
 * Phase animations for portal travel.
 */
public final class PortalTravelAnimations {
    public static AnimationManager.AnimationAccessor<PortalTravelAnimation> IDLE;
    public static AnimationManager.AnimationAccessor<PortalTravelAnimation> WALK;
    public static AnimationManager.AnimationAccessor<PortalTravelAnimation> SETTLE;

    private PortalTravelAnimations() {
    }

    public static void build(AnimationManager.AnimationBuilder builder) {
        IDLE = builder.nextAccessor("biped/portal/travel_idle",
                accessor -> new PortalTravelAnimation(accessor, "living/yamato_idle", 30.0F, 0.0F, 3.0F, true));
        WALK = builder.nextAccessor("biped/portal/travel_walk",
                accessor -> new PortalTravelAnimation(accessor, "living/yamato_walk", 1.3F, 0.0F, 1.0F, false));
        SETTLE = builder.nextAccessor("biped/portal/travel_settle",
                accessor -> new PortalTravelAnimation(accessor, "provocation/yamato_provocation_b", 1.05F,
                        4.6167F, 1.05F, false));
    }

    /**
     * Any phase not named in a case falls to IDLE, so a new phase constant plays IDLE until it is
     * added here. A null phase throws NullPointerException from the switch.
     */
    public static AnimationManager.AnimationAccessor<PortalTravelAnimation> forPhase(PortalTravelPhase phase) {
        return switch (phase) {
            case ENTER, EXIT -> WALK;
            case SEAL_DESTINATION, RELEASE -> SETTLE;
            default -> IDLE;
        };
    }
}
