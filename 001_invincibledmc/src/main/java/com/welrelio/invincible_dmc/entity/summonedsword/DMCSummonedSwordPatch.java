/*
 * Holds the damage-type tag keys for summoned-sword hits: one general key and one per sword art,
 * all under the mod's namespace with matching paths.
 */
package com.welrelio.invincible_dmc.entity.summonedsword;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * Epic Fight side of the summoned swords. Every sword hit carries SUMMONED_SWORD_DAMAGE; the
 * sword arts add their own tag beside it (Epic Fight runtime tags).
 */
public class DMCSummonedSwordPatch {
    public static final TagKey<DamageType> SUMMONED_SWORD_DAMAGE = tag("summoned_sword");
    public static final TagKey<DamageType> HEAVY_RAIN_SWORD_DAMAGE = tag("heavy_rain_sword");
    public static final TagKey<DamageType> BLAST_SWORD_DAMAGE = tag("blast_sword");
    public static final TagKey<DamageType> STORM_SWORD_DAMAGE = tag("storm_sword");
    public static final TagKey<DamageType> SPIRAL_SWORD_DAMAGE = tag("spiral_sword");
    public static final TagKey<DamageType> SPINE_SUMMONED_SWORD_DAMAGE = tag("spine_summoned_sword");
    public static final TagKey<DamageType> PROVOCATION_SWORD_DAMAGE = tag("provocation_sword");
    public static final TagKey<DamageType> IMPALE_SWORD_DAMAGE = tag("impale_sword");

    /**
     * Only builds a key. Whether any damage type belongs to the tag depends on tag data or on the
     * code that applies it, not on this call.
     */
    private static TagKey<DamageType> tag(String path) {
        return TagKey.m_203882_(Registries.f_268580_, InvincibleMod_DMC.rl(path));
    }
}
