/*
 * Makes each call to Layer.playLivingAnimation inside ClientAnimator's addLivingAnimation, and
 * inside its inner lambda, depend on DmcAnimationRecovery. When that helper says the entity's
 * current action must be preserved on a motion refresh, the call is skipped and the layer keeps
 * playing what it had.
 */
package com.welrelio.invincible_dmc.mixin.epicfight.client;

import com.welrelio.invincible_dmc.utils.DmcAnimationRecovery;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mixin(value = ClientAnimator.class, remap = false)
public abstract class ClientAnimatorMotionRefreshMixin {

    /**
     * require = 2 makes the mixin fail to apply unless both call sites are matched, so a change in
     * the shape of the wrapped method shows up at load time.
     */
    @WrapWithCondition(
            method = {
                    "addLivingAnimation",
                    "lambda$addLivingAnimation$1"
            },
            at = @At(
                    value = "INVOKE",
                    target = "Lyesman/epicfight/api/client/animation/Layer;playLivingAnimation(Lyesman/epicfight/api/asset/AssetAccessor;Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;)V"
            ),
            require = 2
    )
    private boolean invincibleDmc$preserveActionDuringRegistration(Layer layer, AssetAccessor<? extends StaticAnimation> animation, LivingEntityPatch<?> patch) {
        return !DmcAnimationRecovery.shouldPreserveOnMotionRefresh(patch);
    }
}
