/*
 * Item capability holding an innate skill and a map from skill slot to exclusive skill data. Each
 * exclusive getter looks up one fixed slot and ignores its player and stack arguments.
 */
package com.welrelio.invincible_dmc.capability.item;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/**
 * A weapon capability that can name exclusive dodge, guard, identity and mover skills. While the
 * weapon is held, ExclusiveSkillHandler puts them in the player's slots.
 */
public class AdvanceWeaponCapability extends CapabilityItem {
    /**
     * A focus replace takes an occupied slot; otherwise the skill only fills an empty one.
     */
    public record ExclusiveSkillData(@Nullable Skill skill, boolean isFocusReplace) {
    }

    @Nullable
    private final Skill innateSkill;
    /**
     * Set from Map.copyOf, so it cannot be changed and later changes to the caller's map do not
     * reach it. A null key or value makes the constructor throw.
     */
    private final Map<SkillSlot, ExclusiveSkillData> exclusiveSkills;

    public AdvanceWeaponCapability(@Nullable Skill innateSkill, Map<SkillSlot, ExclusiveSkillData> exclusiveSkills) {
        this.innateSkill = innateSkill;
        this.exclusiveSkills = Map.copyOf(exclusiveSkills);
    }

    @Override
    public Skill getInnateSkill(PlayerPatch<?> playerPatch, ItemStack stack) {
        // Null when the capability was built without an innate skill.
        return innateSkill;
    }

    @Nullable
    public ExclusiveSkillData getExclusiveDodge(PlayerPatch<?> playerPatch, ItemStack stack) {
        // Null when no DODGE entry exists; an entry may itself still hold a null skill.
        return exclusiveSkills.get(SkillSlots.DODGE);
    }

    @Nullable
    public ExclusiveSkillData getExclusiveGuard(PlayerPatch<?> playerPatch, ItemStack stack) {
        return exclusiveSkills.get(SkillSlots.GUARD);
    }

    @Nullable
    public ExclusiveSkillData getExclusiveIdentity(PlayerPatch<?> playerPatch, ItemStack stack) {
        return exclusiveSkills.get(SkillSlots.IDENTITY);
    }

    @Nullable
    public ExclusiveSkillData getExclusiveMover(PlayerPatch<?> playerPatch, ItemStack stack) {
        return exclusiveSkills.get(SkillSlots.MOVER);
    }
}
