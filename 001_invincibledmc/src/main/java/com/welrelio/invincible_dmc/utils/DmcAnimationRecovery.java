/*
 * Decides whether a player's or doppelganger's current main animation should be kept when a motion
 * refresh happens. It returns true only when the main player has not ended, or is on a link
 * animation, and its real animation is an invincible_dmc main frame animation.
 */
package com.welrelio.invincible_dmc.utils;

import com.welrelio.invincible_dmc.entity.doppelganger.DoppelgangerPatch;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public final class DmcAnimationRecovery {
    private DmcAnimationRecovery() {
    }

    public static boolean shouldPreserveOnMotionRefresh(LivingEntityPatch<?> entitypatch) {
        if (!(entitypatch instanceof PlayerPatch) && !(entitypatch instanceof DoppelgangerPatch)) {
            return false;
        }

        AnimationPlayer player = DMCAnimationUtils.getMainPlayer(entitypatch);
        if (player == null) {
            return false;
        }

        DynamicAnimation dynamicAnimation = player.getAnimation().get();
        // An ended player still qualifies while its current animation is a link animation.
        if (player.isEnd() && !dynamicAnimation.isLinkAnimation()) {
            return false;
        }

        AssetAccessor<? extends StaticAnimation> realAnimation = player.getRealAnimation();
        // The registry name's m_135827_ must equal invincible_dmc; a null accessor or name yields
        // false.
        return realAnimation != null && realAnimation.registryName() != null
                && "invincible_dmc".equals(realAnimation.registryName().m_135827_())
                && realAnimation.get().isMainFrameAnimation();
    }
}
