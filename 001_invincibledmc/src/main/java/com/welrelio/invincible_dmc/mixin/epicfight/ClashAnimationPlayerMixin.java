/*
 * Replaces the value of DynamicAnimation.getPlaySpeed, as read inside AnimationPlayer.tick, with
 * the result of ClashFeedback.scalePlayback. Every Epic Fight animation a patch plays can
 * therefore be slowed or sped up by the clash feedback without changing the animation itself.
 */
package com.welrelio.invincible_dmc.mixin.epicfight;

import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ClashFeedback;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Lets ClashFeedback scale the play speed of the animation an Epic Fight patch plays.
 */
@Mixin(value = AnimationPlayer.class, remap = false)
public abstract class ClashAnimationPlayerMixin {
    /**
     * remap = false on the class keeps these Epic Fight names as written; the target descriptor
     * must match getPlaySpeed(LivingEntityPatch, DynamicAnimation) exactly, or no call is matched.
     */
    @ModifyExpressionValue(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lyesman/epicfight/api/animation/types/DynamicAnimation;"
                            + "getPlaySpeed(Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;"
                            + "Lyesman/epicfight/api/animation/types/DynamicAnimation;)F"
            )
    )
    private float invincibleDmc$clashPlaySpeed(float speed, LivingEntityPatch<?> entitypatch) {
        return ClashFeedback.scalePlayback(entitypatch, speed);
    }
}
