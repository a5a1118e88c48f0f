/*
 * Keeps Epic Fight's living-motion change packet from wiping an entity's current action on the
 * client. In the packet's handler lambda, the calls that turn off all layers, reset the motion and
 * reset the composite motion are each skipped when DmcAnimationRecovery says the animator's owner
 * should be preserved. Otherwise they run as before.
 */
package com.welrelio.invincible_dmc.mixin.epicfight.client;

import com.welrelio.invincible_dmc.utils.DmcAnimationRecovery;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.network.server.SPChangeLivingMotion;

@Mixin(value = SPChangeLivingMotion.class, remap = false)
public abstract class SPChangeLivingMotionMixin {

    @WrapWithCondition(
            method = "lambda$handle$1",
            at = @At(value = "INVOKE", target = "Lyesman/epicfight/api/client/animation/ClientAnimator;offAllLayers()V")
    )
    private static boolean invincibleDmc$preserveActionLayers(ClientAnimator animator) {
        return !DmcAnimationRecovery.shouldPreserveOnMotionRefresh(animator.getOwner());
    }

    /**
     * All three wrappers use the same owner check, so a preserved entity keeps its layers, motion
     * and composite motion together.
     */
    @WrapWithCondition(
            method = "lambda$handle$1",
            at = @At(value = "INVOKE", target = "Lyesman/epicfight/api/client/animation/ClientAnimator;resetMotion(Z)V")
    )
    private static boolean invincibleDmc$preserveActionMotion(ClientAnimator animator, boolean resetDefault) {
        return !DmcAnimationRecovery.shouldPreserveOnMotionRefresh(animator.getOwner());
    }

    @WrapWithCondition(
            method = "lambda$handle$1",
            at = @At(value = "INVOKE", target = "Lyesman/epicfight/api/client/animation/ClientAnimator;resetCompositeMotion()V")
    )
    private static boolean invincibleDmc$preserveActionCompositeMotion(ClientAnimator animator) {
        return !DmcAnimationRecovery.shouldPreserveOnMotionRefresh(animator.getOwner());
    }
}
