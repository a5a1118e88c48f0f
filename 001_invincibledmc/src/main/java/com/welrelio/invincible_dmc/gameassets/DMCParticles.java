/*
 * Registers the mod's particle types through a Forge DeferredRegister. Each is a
 * SimpleParticleType, which carries no parameters beyond its type.
 */
package com.welrelio.invincible_dmc.gameassets;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Particle types. Each name has a particles/<name>.json listing its frames.
 */
public final class DMCParticles {
    /**
     * The registered names become paths under the mod id, and each particles/<name>.json is looked
     * up by that same path. A misspelt name leaves its particle without frames.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.f_256890_, InvincibleMod_DMC.MODID);

    /** 22 frames. */
    public static final RegistryObject<SimpleParticleType> VERGIL_SLASH_SEQUENCE =
            PARTICLE_TYPES.register("vergil_slash_sequence", () -> new SimpleParticleType(false));
    /** 42 frames. */
    public static final RegistryObject<SimpleParticleType> VERGIL_SLASH_SEQUENCE_ALT =
            PARTICLE_TYPES.register("vergil_slash_sequence_alt", () -> new SimpleParticleType(false));

    /** One frame, the ORIGINAL portal door; its sprites go to the door visuals. */
    public static final RegistryObject<SimpleParticleType> PORTAL =
            PARTICLE_TYPES.register("portal", () -> new SimpleParticleType(false));

    private DMCParticles() {
    }
}
