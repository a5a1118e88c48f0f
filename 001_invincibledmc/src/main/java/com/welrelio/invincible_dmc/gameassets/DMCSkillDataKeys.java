package com.welrelio.invincible_dmc.gameassets;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.api.skill.JudgementCutChargePhase;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.VergilSkill;

import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.skill.SkillDataKey;

/**
 * Epic Fight skill data keys of the Vergil skill, kept in its weapon-innate container.
 */
public final class DMCSkillDataKeys {
    public static final DeferredRegister<SkillDataKey<?>> DATA_KEYS =
            DeferredRegister.create(EpicFightRegistries.Keys.SKILL_DATA_KEY, InvincibleMod_DMC.MODID);

    /** The Judgement Cut charge phase the client reported last, by network id (server side). */
    public static final RegistryObject<SkillDataKey<Integer>> JUDGEMENT_CUT_CHARGE_PHASE =
            DATA_KEYS.register("judgement_cut_charge_phase",
                    () -> SkillDataKey.createSkillDataKey(JudgementCutChargePhase.IDLE.networkId(), VergilSkill.class));

    private DMCSkillDataKeys() {
    }
}
