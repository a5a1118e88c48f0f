/*
 * Epic Fight skill holding the dodge animations, one per direction index, and a buffer length in
 * ticks. getActiveSkill finds it in a player's dodge slot, isDodgeAnimation tests whether a given
 * animation is one of these dodges, and getAnimation maps a direction index to its animation.
 */
package com.welrelio.invincible_dmc.skill.dodge;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Vergil's dodge: its animations, and how long a combo press made during one stays buffered.
 */
public class VergilDodgeSkill extends Skill {
    private final int dodgeBufferDurationTicks;
    private final List<AnimationManager.AnimationAccessor<? extends StaticAnimation>> animations;

    public VergilDodgeSkill(ResourceLocation registryName, int dodgeBufferDurationTicks,
                            List<AnimationManager.AnimationAccessor<? extends StaticAnimation>> animations) {
        super(registryName);
        this.dodgeBufferDurationTicks = dodgeBufferDurationTicks;
        // List.copyOf fixes the list at construction and throws on a null list or a null element.
        this.animations = List.copyOf(animations);
    }

    /** The Vergil dodge in the player's dodge slot, or null. */
    @Nullable
    public static VergilDodgeSkill getActiveSkill(PlayerPatch<?> patch) {
        // A dodge slot holding any other skill yields null.
        return patch.getSkill(SkillSlots.DODGE).getSkill() instanceof VergilDodgeSkill skill ? skill : null;
    }

    public boolean isDodgeAnimation(StaticAnimation animation) {
        // Compares by identity against accessor.get() on every call, scanning the whole list (six
        // entries for VERGIL_DODGE).
        return this.animations.stream().anyMatch(accessor -> accessor.get() == animation);
    }

    /** The animation of a dodge direction (its place in the list), or null. */
    @Nullable
    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getAnimation(int direction) {
        // For the Yamato list, index 0 is forward, 1 back, 2 left, 3 right, 4 up and 5 down; -1 or
        // 6 returns null rather than throwing.
        return direction >= 0 && direction < this.animations.size() ? this.animations.get(direction) : null;
    }

    public int getDodgeBufferDurationTicks() {
        return this.dodgeBufferDurationTicks;
    }
}
