/*
 * Yamato attack animation type. Its two static properties let an animation carry its own input
 * buffer window and interrupt start, and the constructor blocks basic attacks for an opening
 * recovery span.
 */
package com.welrelio.invincible_dmc.api.animation.types.yamato;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.EntityState;

/**
 * A Yamato attack: no basic attack until its recovery time, then the next attack may start.
 */
public class YamatoAttackAnimation extends ActionAnimation {
    /** Input buffer window while this animation plays; it overrides every combo node setting. */
    public static final AnimationProperty<Integer> INPUT_BUFFER_DURATION_TICKS = new AnimationProperty<>();
    /** Seconds into the animation from which a node with an interrupt condition may cut it short. */
    public static final AnimationProperty<Float> INTERRUPT_WINDOW_START = new AnimationProperty<>();

    public YamatoAttackAnimation(AnimationManager.AnimationAccessor<? extends YamatoAttackAnimation> accessor,
                                 float totalTime, float recovery) {
        super(accessor, totalTime);
        // Clears CAN_BASIC_ATTACK from 0 to recovery, replacing the state's earlier value in that
        // span. For example, recovery 0.8 blocks basic attacks for the first 0.8 seconds of the
        // animation.
        this.newTimePair(0.0F, recovery).addStateRemoveOld(EntityState.CAN_BASIC_ATTACK, false);
    }
}
