/*
 * Gives every Epic Fight hurtable entity patch the custom stun receiver state: a pending stun made
 * of animation, attacker position, vertical offset and priority, and an active stun made of
 * animation and priority. Nothing in this class copies pending state into active state or back;
 * each side is only changed through its own setters and clear methods. Neither priority getter
 * returns null, because both setters substitute a default.
 */
package com.welrelio.invincible_dmc.mixin.epicfight;

import com.welrelio.invincible_dmc.api.animation.types.customStun.CustomStunPriority;
import com.welrelio.invincible_dmc.api.animation.types.customStun.ICustomStunReceiver;
import com.welrelio.invincible_dmc.utils.DMCLog;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.HurtableEntityPatch;

@Mixin(value = HurtableEntityPatch.class, remap = false)
public class HurtableEntityPatchMixin implements ICustomStunReceiver{

    /* ═══ 待处理状态 ═══════════════════════════════════════════════════════ */
    @Unique private AnimationManager.AnimationAccessor<? extends StaticAnimation> invincible$pendingCustomStunAnimation;
    /**
     * Attacker position and vertical offset have their own setters and are reset only by clearing
     * the pending stun, not by setting the pending animation to null.
     */
    @Unique private Vec3 invincible$pendingAttackerPos;
    @Unique private float invincible$pendingVerticalOffset;
    /**
     * Starts at NORMAL and returns to NORMAL on clear or when set to null.
     */
    @Unique private CustomStunPriority invincible$pendingCustomStunPriority = CustomStunPriority.NORMAL;

    /* ═══ 活跃状态 ═══════════════════════════════════════════════════════ */
    @Unique private AssetAccessor<? extends StaticAnimation> invincible$activeStunAnimation;
    /**
     * Starts at NONE; setActiveStun with a null accessor forces NONE regardless of the priority
     * argument.
     */
    @Unique private CustomStunPriority invincible$activeStunPriority = CustomStunPriority.NONE;

    @Override public void invincible$setPendingCustomStunAnimation(@Nullable AnimationManager.AnimationAccessor<? extends StaticAnimation> acc) {
        this.invincible$pendingCustomStunAnimation = acc;
        // The double cast through Object lets the mixin reach the target's getOriginal for
        // logging; a null accessor is logged as null rather than dereferenced.
        DMCLog.debug(DMCLog.Category.STUN, "[Stun] RECEIVER_PENDING_SET target={} animation={}",
                ((HurtableEntityPatch<?>)(Object)this).getOriginal(),
                acc != null ? acc.registryName() : null);
    }
    @Override @Nullable public AnimationManager.AnimationAccessor<? extends StaticAnimation> invincible$getPendingCustomStunAnimation() { return this.invincible$pendingCustomStunAnimation; }
    /**
     * A null priority is stored as NORMAL, so the pending priority getter never returns null.
     */
    @Override public void invincible$setPendingCustomStunPriority(CustomStunPriority p)                                    { this.invincible$pendingCustomStunPriority = (p != null) ? p : CustomStunPriority.NORMAL; }
    @Override public CustomStunPriority invincible$getPendingCustomStunPriority()                                          { return this.invincible$pendingCustomStunPriority; }
    @Override public void invincible$clearPendingCustomStunAnimation() {
        // Only the log depends on an animation being pending; the resets below run every time, so
        // clearing an empty receiver still zeroes position, offset and priority.
        if (this.invincible$pendingCustomStunAnimation != null) {
            DMCLog.debug(DMCLog.Category.STUN, "[Stun] RECEIVER_PENDING_CLEAR target={} animation={}",
                    ((HurtableEntityPatch<?>)(Object)this).getOriginal(),
                    this.invincible$pendingCustomStunAnimation.registryName());
        }
        this.invincible$pendingCustomStunAnimation  = null;
        this.invincible$pendingAttackerPos           = null;
        this.invincible$pendingVerticalOffset        = 0f;
        this.invincible$pendingCustomStunPriority    = CustomStunPriority.NORMAL;
    }

    @Override public void invincible$setActiveStun(@Nullable AssetAccessor<? extends StaticAnimation> acc, CustomStunPriority priority) {
        this.invincible$activeStunAnimation = acc;
        // For example, a null accessor with any priority stores NONE, a non-null accessor with a
        // null priority stores NORMAL, and otherwise the given priority is kept.
        this.invincible$activeStunPriority  = (acc == null) ? CustomStunPriority.NONE
                : (priority != null) ? priority : CustomStunPriority.NORMAL;
    }
    @Override @Nullable public AssetAccessor<? extends StaticAnimation> invincible$getActiveStunAnimation() { return this.invincible$activeStunAnimation; }
    @Override public CustomStunPriority invincible$getActiveStunPriority()                                  { return this.invincible$activeStunPriority; }
    /**
     * Leaves the active side as on a fresh instance: no animation and NONE.
     */
    @Override public void invincible$clearActiveStun() {
        this.invincible$activeStunAnimation = null;
        this.invincible$activeStunPriority  = CustomStunPriority.NONE;
    }

    @Override public void invincible$setPendingAttackerPos(@Nullable Vec3 pos) { this.invincible$pendingAttackerPos = pos; }
    @Override @Nullable public Vec3 invincible$getPendingAttackerPos()         { return this.invincible$pendingAttackerPos; }
    /**
     * The offset is stored as given with no clamping; 0 is both its initial value and its value
     * after clearing.
     */
    @Override public void invincible$setPendingVerticalOffset(float o) { this.invincible$pendingVerticalOffset = o; }
    @Override public float invincible$getPendingVerticalOffset()       { return this.invincible$pendingVerticalOffset; }



}
