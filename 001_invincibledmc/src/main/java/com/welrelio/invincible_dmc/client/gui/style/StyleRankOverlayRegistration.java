/*
 * Registers StyleRankOverlay.INSTANCE under the id style_rank when Forge collects GUI overlays on
 * the client mod bus.
 */
package com.welrelio.invincible_dmc.client.gui.style;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds the style rank HUD above every other overlay, so GUI render passes draw it.
 */
@Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class StyleRankOverlayRegistration {
    private StyleRankOverlayRegistration() { }

    @SubscribeEvent
    public static void registerStyleRankOverlay(RegisterGuiOverlaysEvent event) {
        // registerAboveAll places it after every other overlay, so it draws on top.
        event.registerAboveAll("style_rank", StyleRankOverlay.INSTANCE);
    }
}
