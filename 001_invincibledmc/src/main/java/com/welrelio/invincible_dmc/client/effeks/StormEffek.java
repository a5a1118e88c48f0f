/*
 * Spawns the client-side storm particle effect at a world position with the caller's scale and no
 * rotation, unless the effect is switched off in EffekConfig. play builds an emitter description
 * from the level and the storm resource, then passes it to AAALevel to add.
 */
package com.welrelio.invincible_dmc.client.effeks;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;

import mod.chloeprime.aaaparticles.api.common.AAALevel;
import mod.chloeprime.aaaparticles.api.common.ParticleEmitterInfo;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class StormEffek {
    public static final ResourceLocation STORM_EFFEK =
            InvincibleMod_DMC.rl("storm");

    private StormEffek() {
    }

    public static void play(Level level, double x, double y, double z,
                            float scale) {
        // The config check comes first, so a disabled effect costs no emitter allocation.
        if (!EffekConfig.isEnabled("storm")) return;

        ParticleEmitterInfo info = ParticleEmitterInfo.create(level,
                        STORM_EFFEK)
                .position(x, y, z)
                .rotation( 0.0F, 0.0F, 0.0F)
                .scale(scale);
        AAALevel.addParticle(level, true, info);
    }
}
