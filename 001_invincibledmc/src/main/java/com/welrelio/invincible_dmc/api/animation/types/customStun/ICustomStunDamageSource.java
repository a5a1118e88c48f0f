/*
 * Declares the custom stun data a damage source can carry: a priority, a main set and an SDT set
 * of stun animations, a vertical offset and an optional source yaw. The setters store these
 * values, the has-queries report whether each set is present, and the resolver picks an animation
 * accessor for a target or returns null.
 */
package com.welrelio.invincible_dmc.api.animation.types.customStun;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;

/**
 * @apiNote Duck-typed interface for DamageSources that carry custom stun animation data.
 */
public interface ICustomStunDamageSource {
    void invincible$setCustomStunPriority(CustomStunPriority priority);
    CustomStunPriority invincible$getCustomStunPriority();

    /**
     * Only small and rightDiagonal are marked nullable here, and big and leftDiagonal are not.
     */
    void invincible$setCustomStunAnimations(
            Supplier<? extends StaticAnimation> big, @Nullable Supplier<? extends StaticAnimation> small,
            Supplier<? extends StaticAnimation> leftDiagonal, @Nullable Supplier<? extends StaticAnimation> rightDiagonal);

    /**
     * The parameter order differs from the main setter: small comes before big.
     */
    void invincible$setCustomStunAnimationsSDT(
            @Nullable Supplier<? extends StaticAnimation> smallSDT, @Nullable Supplier<? extends StaticAnimation> bigSDT,
            @Nullable Supplier<? extends StaticAnimation> leftDiagonalSDT, @Nullable Supplier<? extends StaticAnimation> rightDiagonalSDT);

    boolean invincible$hasCustomStunAnimations();
    boolean invincible$hasCustomStunAnimationsSDT();
    void invincible$setCustomStunVerticalOffset(float verticalOffset);
    float invincible$getCustomStunVerticalOffset();
    /**
     * A null yaw means no source rotation was given.
     */
    void invincible$setCustomStunSourceYRot(@Nullable Float sourceYRot);
    @Nullable Float invincible$getCustomStunSourceYRot();

    /**
     * prefersSmallSdt is passed as false by the one-argument overload.
     */
    @Nullable AnimationManager.AnimationAccessor<? extends StaticAnimation> invincible$resolveCustomStunAnimation(
            LivingEntity target, boolean prefersSmallSdt);

    @Nullable
    default AnimationManager.AnimationAccessor<? extends StaticAnimation> invincible$resolveCustomStunAnimation(LivingEntity target) {
        return this.invincible$resolveCustomStunAnimation(target, false);
    }
}
