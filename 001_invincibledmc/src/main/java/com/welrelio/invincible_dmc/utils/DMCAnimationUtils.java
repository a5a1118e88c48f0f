package com.welrelio.invincible_dmc.utils;

import javax.annotation.Nullable;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Null-safe reads of what an entity's animator is playing. */
public final class DMCAnimationUtils {
    private DMCAnimationUtils() {}

    /** The animator's main layer; null without a patch. */
    @Nullable
    public static AnimationPlayer getMainPlayer(@Nullable LivingEntityPatch<?> patch) {
        return patch == null ? null : patch.getAnimator().getPlayerFor(null);
    }

    @Nullable
    public static StaticAnimation getRealAnimation(@Nullable LivingEntityPatch<?> patch) {
        return getRealAnimation(getMainPlayer(patch));
    }

    /** The static animation the layer plays, or null when it plays none. */
    @Nullable
    public static StaticAnimation getRealAnimation(@Nullable AnimationPlayer player) {
        return player == null || player.isEmpty() || !(player.getAnimation().get() instanceof StaticAnimation animation)
                ? null : animation;
    }

    /** Animations are registered once, so the same animation is the same instance. */
    public static boolean sameAnimation(@Nullable StaticAnimation playing, @Nullable DynamicAnimation expected) {
        return playing != null && playing == expected;
    }
}
