/*
 * Applies a full-screen refraction pass over the main framebuffer during portal travel, driven by
 * ClientPortalTravel's screen cue and two client config values. render() tears the chain down
 * whenever there is no level, the effect is switched off, or the cue or configured strength is
 * zero, so the chain exists only while the effect is showing. The chain is built lazily and
 * resized when the framebuffer size changes. A failure latches failed until reset(), and the
 * projection, depth and blend state are saved before drawing and restored in finally.
 */
package com.welrelio.invincible_dmc.client.portal;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.client.config.YamatoClientConfig;
import com.welrelio.invincible_dmc.client.particles.portal.ProceduralPortalRenderer;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.BlendMode;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL33;

/** Applies the portal travel refraction post effect driven by the screen cue. */
public final class PortalTravelScreenEffect {
    private static PostChain chain;
    private static PostPass refraction;
    /**
     * Last size passed to the chain's resize; -1 after a build forces the first resize.
     */
    private static int width, height;
    private static boolean failed;

    private PortalTravelScreenEffect() {}

    public static void render(float partialTick) {
        Minecraft client = Minecraft.m_91087_();
        ClientPortalTravel.ScreenCue cue = ClientPortalTravel.screenCue(partialTick);
        if (client.f_91073_ == null) { close(); return; }
        // Any one of these disabling conditions frees the chain, not just skips drawing.
        if (!YamatoClientConfig.PORTAL_TRAVEL_SCREEN_EFFECTS.get()
                || cue.strength() <= 0f
                || YamatoClientConfig.PORTAL_TRAVEL_EFFECT_STRENGTH.get() <= 0.0) {
            close();
            return;
        }
        // After a failure, returns before any GL state is read or changed.
        if (failed) return;

        RenderTarget target = client.m_91385_();
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting sorting = RenderSystem.getVertexSorting();
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST),
                blend = GL11.glIsEnabled(GL11.GL_BLEND);
        BlendMode previousBlend = BlendMode.f_85499_;
        boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK); int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        int srcRgb = GL11.glGetInteger(GL33.GL_BLEND_SRC_RGB), dstRgb = GL11.glGetInteger(GL33.GL_BLEND_DST_RGB),
                srcAlpha = GL11.glGetInteger(GL33.GL_BLEND_SRC_ALPHA), dstAlpha = GL11.glGetInteger(GL33.GL_BLEND_DST_ALPHA),
                eq = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB), eqA = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
        try {
            if (chain == null) {
                chain = new PostChain(client.m_91097_(), client.m_91098_(), target,
                        InvincibleMod_DMC.rl("shaders/post/portal_travel.json"));
                // The refraction pass writes into the swap target and the blit copies it back,
                // because a pass cannot read and write the main target at once.
                RenderTarget temporary = chain.m_110036_("swap");
                refraction = chain.m_110042_("invincible_dmc:portal_travel", target, temporary);
                chain.m_110042_("blit", temporary, target);
                width = height = -1;
            }
            if (width != target.f_83915_ || height != target.f_83916_) {
                chain.m_110025_(target.f_83915_, target.f_83916_);
                width = target.f_83915_;
                height = target.f_83916_;
            }

            EffectInstance effect = refraction.m_110074_();
            // Example: cue strength 0.5 with configured strength 0.8 gives 0.4.
            effect.m_108960_("Strength").m_5985_(cue.strength()
                    * YamatoClientConfig.PORTAL_TRAVEL_EFFECT_STRENGTH.get().floatValue());
            effect.m_108960_("Pulse").m_5985_(cue.pulse());
            effect.m_108960_("Opening").m_5985_(cue.opening());
            // Game time modulo 12000 ticks plus the partial tick, divided by 20, gives seconds
            // that wrap every 600.
            effect.m_108960_("TravelTime").m_5985_((client.f_91073_.m_46467_() % 12000L + partialTick) / 20f);
            // Blending off, so the pass result replaces the framebuffer rather than mixing with
            // it.
            RenderSystem.disableBlend(); RenderSystem.disableDepthTest(); RenderSystem.depthMask(false);
            chain.m_110023_(partialTick);
        } catch (IOException | RuntimeException e) {
            failed = true; close();
            LogUtils.getLogger().warn("Portal travel screen effect unavailable; cinematic continues without it until resource reload", e);
        } finally {
            // Rebinds main with its viewport so later rendering targets the screen again.
            target.m_83947_(true);
            RenderSystem.setProjectionMatrix(projection, sorting);
            RenderSystem.depthMask(depthMask); RenderSystem.depthFunc(depthFunc);
            if (depth) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
            ProceduralPortalRenderer.restoreBlendState(previousBlend, blend, srcRgb,
                    dstRgb, srcAlpha, dstAlpha, eq, eqA);
        }
    }

    private static void close() {
        if (chain != null) chain.close();
        // width and height are left as they are, because the next build sets them to -1 anyway.
        chain = null; refraction = null;
    }

    public static void reset() { close(); failed = false; }
}
