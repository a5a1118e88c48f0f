package com.welrelio.invincible_dmc.api.animation.types.customStun;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

/**
 * @apiNote Duck-typed interface for LivingEntityPatch instances that can receive and track custom stun animations.
 */
public interface ICustomStunReceiver {
    /** Pending custom stun animation. */
    void invincible$setPendingCustomStunAnimation(@Nullable AnimationManager.AnimationAccessor<? extends StaticAnimation> animation);
    /**
     * Null when no stun animation is pending.
     */
    @Nullable AnimationManager.AnimationAccessor<? extends StaticAnimation> invincible$getPendingCustomStunAnimation();

    /** Pending stun priority. */
    void invincible$setPendingCustomStunPriority(CustomStunPriority priority);
    CustomStunPriority invincible$getPendingCustomStunPriority();
    void invincible$clearPendingCustomStunAnimation();

    /** Active stun animation and its priority. */
    void invincible$setActiveStun(@Nullable AssetAccessor<? extends StaticAnimation> animation, CustomStunPriority priority);
    @Nullable AssetAccessor<? extends StaticAnimation> invincible$getActiveStunAnimation();
    CustomStunPriority invincible$getActiveStunPriority();
    void invincible$clearActiveStun();

    /** Pending attacker position and vertical offset. */
    void invincible$setPendingAttackerPos(@Nullable Vec3 pos);
    @Nullable Vec3 invincible$getPendingAttackerPos();
    void invincible$setPendingVerticalOffset(float verticalOffset);
    float invincible$getPendingVerticalOffset();
}
