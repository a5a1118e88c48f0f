/*
 * Keeps the letterbox state in static fields on the client. open and close only set the target and
 * rates. tick moves progress toward 1 or 0 at the end of each client tick. render draws both bands
 * from progress interpolated between the last two ticks.
 */
package com.welrelio.invincible_dmc.utils.vfx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Letterbox bars for cinematics: black bands at the top and bottom of the screen that slide in
 * when opened and out when closed. Rates are in full slides per second (1.0 takes 20 ticks);
 * height is each band's share of the screen height.
 */
@Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT)
public final class CinematicBarsUtils {
    private static boolean open;
    /**
     * height starts at 0, so nothing is drawn before the first open.
     */
    private static float inRate = 1.0F, outRate = 1.0F, height;
    /** 0 = hidden, 1 = fully in. */
    private static float progress, previous;

    private CinematicBarsUtils() {
    }

    public static void open(float inRate, float outRate, float height) {
        CinematicBarsUtils.inRate = inRate;
        CinematicBarsUtils.outRate = outRate;
        CinematicBarsUtils.height = height;
        open = true;
    }

    public static void close(float outRate) {
        // Keeps the last height, so the bars slide out at the same size they slid in.
        CinematicBarsUtils.outRate = outRate;
        open = false;
    }

    /** How far the bars are in at this partial tick, 0 to 1. */
    public static float progress(float partialTick) {
        // Linear interpolation. For example, previous 0.5, progress 0.6 and partialTick 0.5 give
        // 0.55.
        return previous + (progress - previous) * partialTick;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Steps only in the END phase and not while m_91104_ returns true.
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().m_91104_()) return;
        // previous must be saved before the step so that progress(partialTick) blends across
        // exactly one tick.
        previous = progress;
        // Each tick moves rate/20 and is clamped to 0 through 1. For example, an inRate of 2 adds
        // 0.1 per tick, so the bars are fully in after 10 ticks.
        progress = open ? Math.min(1.0F, progress + inRate / 20.0F) : Math.max(0.0F, progress - outRate / 20.0F);
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        GuiGraphics graphics = event.getGuiGraphics();
        // Rows = m_280206_ × height × progress, rounded. For example, 480 × 0.1 × 0.5 gives 24
        // rows per band.
        int band = Math.round(graphics.m_280206_() * height * progress(event.getPartialTick()));
        if (band <= 0) return;
        // The top band runs from row 0 and the bottom band ends at m_280206_; both are opaque
        // black and span the full m_280182_ width.
        graphics.m_280509_(0, 0, graphics.m_280182_(), band, 0xFF000000);
        graphics.m_280509_(0, graphics.m_280206_() - band, graphics.m_280182_(), graphics.m_280206_(), 0xFF000000);
    }
}
