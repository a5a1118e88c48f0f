/*
 * Tests whether a living entity's main animation has reached the interrupt window declared on it,
 * for Epic Fight combo conditions. The static check does the work, and predicate only delegates to
 * it.
 */
package com.welrelio.invincible_dmc.conditions;

import com.welrelio.invincible_dmc.api.animation.types.yamato.YamatoAttackAnimation;
import com.welrelio.invincible_dmc.utils.DMCAnimationUtils;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.data.conditions.Condition;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Passes while the playing animation is inside its interrupt window, so a node carrying this
 * condition may cut that animation short before its recovery.
 */
public class ComboInterruptWindowCondition implements Condition<LivingEntityPatch<?>> {
    /**
     * Stateless: read ignores the tag and returns the same instance, and serializing writes an
     * empty tag.
     */
    public Condition<LivingEntityPatch<?>> read(CompoundTag compoundTag) {
        return this;
    }

    public CompoundTag serializePredicate() {
        return new CompoundTag();
    }

    @Override
    public boolean predicate(LivingEntityPatch<?> patch) {
        return check(patch);
    }

    /**
     * Open from the animation's INTERRUPT_WINDOW_START until it ends; an animation without that
     * property has no window.
     */
    public static boolean check(LivingEntityPatch<?> patch) {
        // Example: with INTERRUPT_WINDOW_START at 0.4, an elapsed time of 0.35 fails and 0.4
        // passes, because the comparison is >=. When no real animation is found the check fails.
        AnimationPlayer player = DMCAnimationUtils.getMainPlayer(patch);
        StaticAnimation animation = DMCAnimationUtils.getRealAnimation(player);
        return animation != null && animation.getProperty(YamatoAttackAnimation.INTERRUPT_WINDOW_START)
                .map(start -> player.getElapsedTime() >= start).orElse(false);
    }

    public List<ParameterEditor> getAcceptingParameters(Screen screen) {
        return null;
    }
}
