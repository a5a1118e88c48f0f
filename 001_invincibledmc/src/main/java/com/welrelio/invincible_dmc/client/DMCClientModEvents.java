/*
 * Registers client-only assets on the mod event bus as Forge fires each registration event:
 * sprite-set particle providers for three particle types, a renderer that draws nothing for the
 * portal entity, and the sword mesh shaders. Each handler makes a single registration call. The
 * registry objects are read with get() inside the handlers, so they are resolved only when Forge
 * fires the event.
 */
package com.welrelio.invincible_dmc.client;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.client.model.GpuRigidSwordMesh;
import com.welrelio.invincible_dmc.client.particles.VergilSlashSequenceAltParticle;
import com.welrelio.invincible_dmc.client.particles.VergilSlashSequenceParticle;
import com.welrelio.invincible_dmc.client.particles.portal.PortalParticle;
import com.welrelio.invincible_dmc.entity.DMCEntities;
import com.welrelio.invincible_dmc.gameassets.DMCParticles;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client registration on the mod bus.
 */
@Mod.EventBusSubscriber(modid = InvincibleMod_DMC.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DMCClientModEvents {
    private DMCClientModEvents() {
    }

    /** Constructing a Provider hands its sprite set on: to the slash particle's static spawn(), or to ClientPortalVisuals. */
    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // registerSpriteSet passes each Provider constructor its particle's sprite set when Forge
        // builds the provider.
        event.registerSpriteSet(DMCParticles.VERGIL_SLASH_SEQUENCE.get(), VergilSlashSequenceParticle.Provider::new);
        event.registerSpriteSet(DMCParticles.VERGIL_SLASH_SEQUENCE_ALT.get(), VergilSlashSequenceAltParticle.Provider::new);
        event.registerSpriteSet(DMCParticles.PORTAL.get(), PortalParticle.Provider::new);
    }

    /** The portal door draws nothing itself: its visuals are particles (ClientPortalVisuals). */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Every entity type needs a renderer; NoopRenderer fills that slot without drawing
        // anything.
        event.registerEntityRenderer(DMCEntities.PORTAL.get(), NoopRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        // Shader loading is left to GpuRigidSwordMesh, which receives the event itself.
        GpuRigidSwordMesh.registerShaders(event);
    }
}
