package com.welrelio.invincible_dmc.utils;

import org.jetbrains.annotations.Nullable;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Null-tolerant reads of what an entity's Epic Fight animator is playing. */
public final class DMCAnimationUtils {
    private DMCAnimationUtils() {}

    /** The base layer's player, or null without a patch. */
    @Nullable
    public static AnimationPlayer getMainPlayer(@Nullable LivingEntityPatch<?> patch) { return patch == null ? null : patch.getAnimator().getPlayerFor(null); }

    /** The animation really playing behind any link animation, or null. */
    @Nullable
    public static StaticAnimation getRealAnimation(@Nullable AnimationPlayer player) {
        var real = player == null ? null : player.getRealAnimation();
        return real == null ? null : real.get();
    }
}
