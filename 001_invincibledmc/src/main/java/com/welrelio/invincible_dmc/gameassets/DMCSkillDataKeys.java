/*
 * Registers three Epic Fight skill data keys, all bound to VergilSkill, through a Forge
 * DeferredRegister: two lock-on camera values and the Judgement Cut charge phase. The charge phase
 * is stored as an int network id.
 */
package com.welrelio.invincible_dmc.gameassets;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.api.skill.JudgementCutChargePhase;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.VergilSkill;

import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import yesman.epicfight.skill.SkillDataKey;

/**
 * Skill data keys of the Vergil skill. The camera keys are written by the client and synced to the
 * server; the charge phase is written on the server only.
 */
public final class DMCSkillDataKeys {
    /**
     * The defaults decide what a skill container reads before anything writes. The target id
     * starts at -1, meaning no target. The charge phase starts at IDLE's network id, and readers
     * must map that int back to a JudgementCutChargePhase.
     */
    public static final DeferredRegister<SkillDataKey<?>> DATA_KEYS =
            DeferredRegister.create(SkillDataKey.REGISTRY_KEY, InvincibleMod_DMC.MODID);

    /** Whether the client camera is locked on. */
    public static final RegistryObject<SkillDataKey<Boolean>> CAMERA_LOCKING_ON =
            DATA_KEYS.register("camera_locking_on", () -> SkillDataKey.createBooleanKey(false, VergilSkill.class));
    /** The locked-on entity's id, -1 when there is no usable target. */
    public static final RegistryObject<SkillDataKey<Integer>> CAMERA_LOCKED_TARGET_ID =
            DATA_KEYS.register("camera_locked_target_id", () -> SkillDataKey.createIntKey(-1, VergilSkill.class));
    /** The network id of the Judgement Cut charge phase. */
    public static final RegistryObject<SkillDataKey<Integer>> JUDGEMENT_CUT_CHARGE_PHASE =
            DATA_KEYS.register("judgement_cut_charge_phase", () -> SkillDataKey.createIntKey(JudgementCutChargePhase.IDLE.networkId(), VergilSkill.class));

    private DMCSkillDataKeys() {
    }
}
