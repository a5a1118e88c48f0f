package com.welrelio.invincible_dmc.entity.judgementcut;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * Epic Fight side of the Judgement Cut.
 */
public class JudgementCutPatch {
    /** Tagged on every Judgement Cut damage source (an Epic Fight runtime tag). */
    public static final TagKey<DamageType> JUDGEMENT_CUT_DAMAGE =
            TagKey.m_203882_(Registries.f_268580_, InvincibleMod_DMC.rl("judgement_cut"));
}
