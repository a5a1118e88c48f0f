package com.welrelio.invincible_dmc.utils;

import net.minecraft.server.level.ServerPlayer;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Null-safe reads of what an entity's Epic Fight animator is playing.
 */
public final class DMCAnimationUtils {
    private DMCAnimationUtils() { }

    /** The base-layer animation player of the player's patch; null without a patch. */
    public static AnimationPlayer getMainPlayer(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        return patch == null ? null : patch.getAnimator().getPlayerFor(null);
    }

    /** The real (non-link) animation being played; null for no player. */
    public static AssetAccessor<? extends StaticAnimation> getRealAnimationAccessor(AnimationPlayer player) {
        return player == null ? null : player.getRealAnimation();
    }
}
