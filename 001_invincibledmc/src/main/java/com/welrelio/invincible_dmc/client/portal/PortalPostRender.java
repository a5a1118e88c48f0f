/*
 * Draws the portal effects once per frame from a client-only Forge event listener, after
 * post-processing: first the procedural portals, then the travel screen effect over them, always
 * in that order.
 */
package com.welrelio.invincible_dmc.client.portal;

import com.welrelio.invincible_dmc.client.particles.portal.ProceduralPortalRenderer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The portal draws that follow the level's post-processing each frame: the procedural portals
 * (with the cinematic doors and their actors), then the travel refraction over the finished
 * scene. RenderGuiEvent.Pre is the first event after post-processing, before the HUD.
 */
@Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT)
public final class PortalPostRender {
    private PortalPostRender() {}

    /**
     * HIGHEST priority runs this ahead of lower-priority listeners of the same event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void afterPost(RenderGuiEvent.Pre event) {
        ProceduralPortalRenderer.renderAfterPost();
        // The frame's partial tick is passed through unchanged.
        PortalTravelScreenEffect.render(event.getPartialTick());
    }
}
