package com.welrelio.invincible_dmc.gameassets.animations.yamato;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * The Yamato's animations and the damage tags they put on their hits.
 */
public final class YamatoAnimations {
    /** Tagged on the hits of the Rapid Slash effect (an Epic Fight runtime tag). */
    public static final TagKey<DamageType> RAPID_SLASH =
            TagKey.m_203882_(Registries.f_268580_, InvincibleMod_DMC.rl("rapid_slash"));

    private YamatoAnimations() { }
}
