/*
 * Reads, without risking null, what an Epic Fight animator is playing on its base layer, and
 * compares animations. Every getter returns null when a link in the chain (patch, player, playing
 * animation) is missing. ComboBasicAttack depends on this to treat "nothing playing" as null.
 */
package com.welrelio.invincible_dmc.utils;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Null-safe reads of what an entity's Epic Fight animator is playing. */
public final class DMCAnimationUtils {
    private DMCAnimationUtils() {}

    /** The base-layer animation player of the player's patch; null without a patch. */
    @Nullable
    public static AnimationPlayer getMainPlayer(ServerPlayer player) {
        // Looks up the server player patch first, then goes through the patch overload, so a
        // player with no patch gives null.
        return getMainPlayer(EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class));
    }

    /** The animator's main layer; null without a patch. */
    @Nullable
    public static AnimationPlayer getMainPlayer(@Nullable LivingEntityPatch<?> patch) {
        // getPlayerFor(null) is the call used here to reach the main layer.
        return patch == null ? null : patch.getAnimator().getPlayerFor(null);
    }

    /** The real (non-link) animation being played; null for no player. */
    @Nullable
    public static AssetAccessor<? extends StaticAnimation> getRealAnimationAccessor(@Nullable AnimationPlayer player) {
        // Unlike getRealAnimation, this one does not check isEmpty and returns whatever the player
        // holds.
        return player == null ? null : player.getRealAnimation();
    }

    @Nullable
    public static StaticAnimation getRealAnimation(@Nullable LivingEntityPatch<?> patch) {
        return getRealAnimation(getMainPlayer(patch));
    }

    /** The real (non-link) static animation the layer plays, or null when it plays none. */
    @Nullable
    public static StaticAnimation getRealAnimation(@Nullable AnimationPlayer player) {
        // An empty player counts as playing nothing even if it still holds an accessor.
        AssetAccessor<? extends StaticAnimation> accessor = player == null || player.isEmpty() ? null : player.getRealAnimation();
        return accessor == null ? null : accessor.get();
    }

    /** Whether the animation is of this type; false for none. */
    public static boolean isAnimationType(@Nullable StaticAnimation animation, Class<?> type) {
        // Needs no null check because isInstance(null) is false.
        return type.isInstance(animation);
    }

    /** The animation the layer plays (a link or a real one), or null when it plays none. */
    @Nullable
    public static DynamicAnimation getCurrentAnimation(@Nullable AnimationPlayer player) {
        // Returns the accessor's instance, whether it is a link or a real animation.
        return player == null || player.isEmpty() ? null : player.getAnimation().get();
    }

    /** Two handles name the same registered animation (or are both null). */
    public static boolean sameAccessor(@Nullable AssetAccessor<?> a, @Nullable AssetAccessor<?> b) {
        // Identity first. Otherwise both must be non-null with equal, non-null registry names, so
        // two distinct handles without names never match.
        return a == b || a != null && b != null && a.registryName() != null && a.registryName().equals(b.registryName());
    }

    /** Animations are registered once, so the same animation is the same instance. */
    public static boolean sameAnimation(@Nullable StaticAnimation playing, @Nullable DynamicAnimation expected) {
        // Compares by identity only, and unlike sameAccessor two nulls do not match, so "nothing
        // playing" never counts as the expected animation.
        return playing != null && playing == expected;
    }
}
