/*
 * Draws the style-rank HUD element: an audio-driven elliptical spectrum behind a rank icon, a fill
 * that rises with rank progress, a title and an optional point count. render reads what to show
 * from StyleRankClientState, options from StyleRankHudConfig, placement and transition curves from
 * StyleRankHudMotion, and the music spectrum from StyleMusicClient. While a rank changes, both the
 * outgoing and the incoming rank are drawn, with alphas taken from the same transition. Every
 * drawing step saves the transform state and restores it, and usually the shader color, in a
 * finally block, so a failure mid-draw does not leave later HUD elements transformed or tinted.
 */
package com.welrelio.invincible_dmc.client.gui.style;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.client.sound.style.StyleMusicClient;
import com.welrelio.invincible_dmc.client.sound.style.StyleMusicSpectrum;
import com.welrelio.invincible_dmc.combat.style.StyleRank;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * The constructor is private, so INSTANCE is the only instance; it holds no per-frame fields, and
 * every frame's values come from the client state and config classes.
 */
public final class StyleRankOverlay implements IGuiOverlay {
    public static final StyleRankOverlay INSTANCE = new StyleRankOverlay();

    /**
     * Layout width in local HUD units; the icon, spectrum and text are all centred on WIDTH / 2 =
     * 104.
     */
    private static final int WIDTH = 208;
    /**
     * 120 x 90 units matches the 24 x 18 texel icon area at 5 units per texel on both axes, so the
     * icon is not distorted.
     */
    private static final int ICON_WIDTH = 120;
    private static final int ICON_HEIGHT = 90;
    private static final float ICON_CENTER_Y = 64F;
    /**
     * Number of quads per ring, each spanning 2π / 128 radians.
     */
    private static final int RING_SEGMENTS = 128;
    private static final float SPECTRUM_SCALE = 1.45F;
    private static final Style FONT = Style.f_131099_.m_131150_(InvincibleMod_DMC.rl("style_rank"));
    private static final Style TITLE_FONT = Style.f_131099_.m_131150_(InvincibleMod_DMC.rl("style_rank_title"));

    /**
     * NONE gets no entry, so a lookup for NONE yields null; render only passes ranks other than
     * NONE to the drawing methods.
     */
    private static final Map<StyleRank, ResourceLocation> BACKGROUNDS = new EnumMap<>(StyleRank.class);
    private static final Map<StyleRank, ResourceLocation> FILLS = new EnumMap<>(StyleRank.class);

    static {
        for (StyleRank rank : StyleRank.values()) {
            if (rank == StyleRank.NONE) continue;
            // Locale.ROOT keeps the lowercasing independent of the user's locale, so rank A always
            // maps to rank_a_bg.png and rank_a_fill.png under this folder.
            String path = "textures/gui/hud/rank/rank_" + rank.name().toLowerCase(Locale.ROOT);
            BACKGROUNDS.put(rank, InvincibleMod_DMC.rl(path + "_bg.png"));
            FILLS.put(rank, InvincibleMod_DMC.rl(path + "_fill.png"));
        }
    }
    private StyleRankOverlay() {}

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        StyleRank rank = StyleRankClientState.displayedRank();
        StyleRank outgoing = StyleRankClientState.outgoingRank();
        float alpha = StyleRankClientState.alpha(partialTick);
        // Returns before touching any render state when the HUD is disabled, when one of the
        // checked client fields is null or set, when both ranks are NONE, or when the fade alpha
        // is below 0.01.
        if (!StyleRankHudConfig.ENABLED.get() || minecraft.f_91074_ == null
                || minecraft.f_91066_.f_92062_ || minecraft.f_91080_ != null
                || minecraft.f_91074_.m_5833_() || (rank == StyleRank.NONE && outgoing == StyleRank.NONE)
                || alpha < .01F) return;

        double guiScale = minecraft.m_91268_().m_85449_();
        // The layout gets the window's pixel size and GUI scale together with the configured
        // scale, auto-scale flag, screen fraction and position; its left, top and scale are
        // applied below after the GUI scale is undone.
        var layout = StyleRankHudMotion.layout(minecraft.m_91268_().m_85441_(), minecraft.m_91268_().m_85442_(),
                guiScale, StyleRankHudConfig.SCALE.get().floatValue(),
                StyleRankHudConfig.AUTO_SCALE.get(), StyleRankHudConfig.SCREEN_FRACTION.get().floatValue(),
                StyleRankHudConfig.POS_X.get().floatValue(), StyleRankHudConfig.POS_Y.get().floatValue());

        float age = StyleRankClientState.rankAge(partialTick);
        var spectrum = StyleMusicClient.spectrum();
        float pulse = StyleRankClientState.awardPulse(partialTick);
        var transition = StyleRankHudMotion.transition(age, StyleRankClientState.rankUp());
        gui.setupOverlayRenderState(true, false);

        graphics.m_280168_().m_85836_();
        try {
            // Undoes the GUI scale, so layout.left and layout.top are in window pixels: with
            // guiScale 3, a left of 300 lands 100 GUI units in.
            graphics.m_280168_().m_85841_((float) (1D / guiScale), (float) (1D / guiScale), 1F);
            graphics.m_280168_().m_252880_(layout.left(), layout.top(), 0F);
            graphics.m_280168_().m_85841_(layout.scale(), layout.scale(), 1F);

            // Spectra are drawn before either icon so the rings sit under the icons; the outgoing
            // spectrum fades out as the incoming one fades in.
            if (outgoing != StyleRank.NONE) {
                renderSpectrum(graphics, outgoing, spectrum, alpha * (1F - transition.incomingAlpha()), pulse);
            }
            if (rank != StyleRank.NONE) {
                // With no outgoing rank, there is nothing to cross-fade against, so the incoming
                // spectrum uses the full overlay alpha.
                float audioAlpha = outgoing == StyleRank.NONE ? 1F : transition.incomingAlpha();
                renderSpectrum(graphics, rank, spectrum, alpha * audioAlpha, pulse);
            }

            if (outgoing != StyleRank.NONE) {
                // The outgoing rank gets pulse 0 and age 100; an age that high is past the 12-unit
                // sweep window, so it shows no promotion sweep and no pulse glow.
                renderRank(graphics, outgoing, StyleRankClientState.outgoingProgress(), alpha * transition.outgoingAlpha(),
                        transition.outgoingScaleX(), transition.outgoingScaleY(), transition.outgoingOffset(), 0F, 100F,
                        StyleRankClientState.outgoingTitleAlpha(), layout.scale(), guiScale);
            }
            if (rank != StyleRank.NONE) {
                float kick = spectrum.kick();
                // Kick and pulse enlarge the icon a little: a kick of 0.5 and a pulse of 1 give 1
                // + 0.006 + 0.015 = 1.021.
                float audioScale = 1F + kick * 0.012F + pulse * 0.015F;
                renderRank(graphics, rank, StyleRankClientState.progress(partialTick), alpha * transition.incomingAlpha(),
                        transition.incomingScaleX() * audioScale, transition.incomingScaleY() * audioScale, transition.incomingOffset(), pulse, age,
                        StyleRankHudMotion.titleAlpha(age), layout.scale(), guiScale);
                if (StyleRankHudConfig.SHOW_POINTS.get()) {
                    // Displays as current points over the rank's capacity, for example "350 /
                    // 500".
                    Component points = Component.m_237113_(StyleRankClientState.points() + " / " + rank.capacity()).m_130948_(FONT);
                    // A top of 188 places the points below both title lines, which start at 114
                    // and 146.
                    drawText(graphics, points, 188F, alpha * transition.incomingAlpha(), 0xEEE3D4, 1F, layout.scale(), guiScale);
                }
            }
        } finally {
            // Resets the shader color so overlays drawn afterwards are not left with this
            // overlay's alpha.
            graphics.m_280246_(1F, 1F, 1F, 1F);
            graphics.m_280168_().m_85849_();
        }
    }

    /**
     * Draws one icon, centred at (104, 64 + offset) and scaled by scaleX and scaleY, then draws
     * the title outside that scaled block so the transition stretch does not distort the text.
     */
    private static void renderRank(GuiGraphics graphics, StyleRank rank, float progress, float alpha,
                                   float scaleX, float scaleY, float offset, float pulse, float age,
                                   float titleVisibility, float pixelScale, double guiScale) {
        if (alpha < .01F) return;
        graphics.m_280168_().m_85836_();
        try {
            graphics.m_280168_().m_252880_(WIDTH / 2F, ICON_CENTER_Y + offset, 0F);
            graphics.m_280168_().m_85841_(scaleX, scaleY, 1F);
            // The background alpha runs from 86% of alpha with no pulse up to the full alpha at
            // pulse 1.
            graphics.m_280246_(1F, 1F, 1F, alpha * (.86F + pulse * .14F));
            blitIcon(graphics, BACKGROUNDS.get(rank));
            renderFill(graphics, rank, progress, alpha, pulse);
            renderPromotionSweep(graphics, rank, age, alpha);
        } finally {
            graphics.m_280246_(1F, 1F, 1F, 1F);
            graphics.m_280168_().m_85849_();
        }

        // The title is skipped once its combined alpha falls below 0.02, before any translation
        // lookup is done.
        float textAlpha = alpha * titleVisibility;
        if (textAlpha < .02F) return;
        String raw = Component.m_237115_("hud.invincible_dmc.style." + rank.name().toLowerCase(Locale.ROOT)).getString();
        // From SS upwards the title is split into two lines at the first whitespace
        String[] words = rank.ordinal() >= StyleRank.SS.ordinal() ? raw.split("\\s+", 2) : new String[]{raw};
        // Relies on the enum's declaration order: S and every rank declared after it get the gold
        // color, and earlier ranks get pale blue.
        int color = rank.ordinal() >= StyleRank.S.ordinal() ? 0xFFE797 : 0xD5EBF5;
        for (int index = 0; index < words.length; index++) {
            // Each title line sits 32 units below the one before it. The offset is applied at 35%,
            // so the title follows the icon's motion only partly.
            drawText(graphics, Component.m_237113_(words[index]).m_130948_(TITLE_FONT), 114F + index * 32F + offset * .35F,
                    textAlpha, color, 1F, pixelScale, guiScale);
        }
    }

    /**
     * Centres the text within WIDTH and shrinks it only as far as needed to fit in 188 units. For
     * a width of 235, usefulScale = min(1, 188 / 235) = 0.8 and left = (208 - 188) / 2 = 10.
     * Math.max(1, width) avoids dividing by zero for empty text.
     */
    private static void drawText(GuiGraphics graphics, Component text, float top, float alpha, int color,
                                 float preferredScale, float pixelScale, double guiScale) {
        if (alpha < .02F) return;
        Minecraft minecraft = Minecraft.m_91087_();
        float textWidth = minecraft.f_91062_.m_92852_(text);
        float usefulScale = Math.min(preferredScale, 188F / Math.max(1F, textWidth));
        graphics.m_280168_().m_85836_();
        try {
            float left = (WIDTH - textWidth * usefulScale) / 2F;
            Matrix4f transform = graphics.m_280168_().m_85850_().m_252922_();
            // Snap the text origin to a whole screen pixel to keep the glyphs sharp
            var guiOrigin = transform.transform(new Vector4f(left, top, 0F, 1F));
            // The origin is mapped to GUI units, multiplied by guiScale to get window pixels, and
            // compared with the nearest whole pixel; dividing by pixelScale turns the gap back
            // into local units. An x of 10.4 px becomes a correction of -0.4 px, which is -0.2
            // units at a scale of 2.
            float pixelCorrectionX = (float) (Math.round(guiOrigin.x() * guiScale) - guiOrigin.x() * guiScale) / pixelScale;
            float pixelCorrectionY = (float) (Math.round(guiOrigin.y() * guiScale) - guiOrigin.y() * guiScale) / pixelScale;
            graphics.m_280168_().m_252880_(left + pixelCorrectionX, top + pixelCorrectionY, 0F);
            graphics.m_280168_().m_85841_(usefulScale, usefulScale, 1F);
            // One window pixel expressed in the text's local units, so the outline is offset by
            // exactly one pixel whatever scale is in effect.
            float pixel = 1F / (pixelScale * usefulScale);
            // The outline is black at 32% of the text alpha and is drawn as four one-pixel offset
            // copies behind the text.
            int outline = tint(alpha * .32F, 0);
            // Skips the four outline passes when the outline alpha byte is below 4. For example,
            // an alpha of 0.04 gives round(0.04 × 0.32 × 255) = 3.
            if (outline >>> 24 >= 4) {
                graphics.drawString(minecraft.f_91062_, text.m_7532_(), -pixel, 0F, outline, false);
                graphics.drawString(minecraft.f_91062_, text.m_7532_(), pixel, 0F, outline, false);
                graphics.drawString(minecraft.f_91062_, text.m_7532_(), 0F, -pixel, outline, false);
                graphics.drawString(minecraft.f_91062_, text.m_7532_(), 0F, pixel, outline, false);
            }
            graphics.m_280614_(minecraft.f_91062_, text, 0, 0, tint(alpha, color), false);
        } finally {
            graphics.m_280168_().m_85849_();
        }
    }

    /**
     * Stretches the 24 x 18 texel area starting at texel (4, 8) of a 32 x 32 texture over the 120
     * x 90 icon box centred on the current origin.
     */
    private static void blitIcon(GuiGraphics graphics, ResourceLocation texture) {
        graphics.m_280411_(texture, -ICON_WIDTH / 2, -ICON_HEIGHT / 2, ICON_WIDTH, ICON_HEIGHT,
                4F, 8F, 24, 18, 32, 32);
    }

    /**
     * Draws only the part of the fill texture from a progress-dependent top edge down to the icon
     * bottom, so the fill rises from below as progress grows. A progress of 0 or less draws
     * nothing.
     */
    private static void renderFill(GuiGraphics graphics, StyleRank rank, float progress, float alpha, float pulse) {
        if (progress <= 0F) return;
        // Texture rows where the fill of each rank icon starts and ends
        int fullVRight = switch (rank) {
            case A -> 9;
            case S, C -> 11;
            default -> 10;
        };
        int emptyVRight = switch (rank) {
            case SS, S -> 23;
            case D -> 21;
            case SSS -> 24;
            default -> 22;
        };
        // For rank A at progress 0.5, the visible row is 22 - (22 - 9) × 0.5 = 15.5. The visible
        // height is (15.5 - 8) × 5 = 37.5 units, so top = -45 + 37.5 = -7.5.
        float visibleVRight = emptyVRight - (emptyVRight - fullVRight) * progress;
        float visibleHeight = (visibleVRight - 8F) * (ICON_HEIGHT / 18F);
        float top = -ICON_HEIGHT / 2F + visibleHeight;
        graphics.m_280246_(1F, 1F, 1F, alpha);
        blitIconRegion(graphics, FILLS.get(rank), -ICON_WIDTH / 2F, top, ICON_WIDTH / 2F, ICON_HEIGHT / 2F);
        // A second pass of the same region at pulse × 25% alpha brightens the fill while a pulse
        // is active.
        if (pulse > 0F) {
            graphics.m_280246_(1F, 1F, 1F, alpha * pulse * .25F);
            blitIconRegion(graphics, FILLS.get(rank), -ICON_WIDTH / 2F, top, ICON_WIDTH / 2F, ICON_HEIGHT / 2F);
        }
    }

    /**
     * Runs only while the rank went up and the age is under 12. It moves an 8-unit strip of the
     * fill texture across the icon from left to right, and its alpha follows sin(π × progress) ×
     * 0.65, peaking at age 6.
     */
    private static void renderPromotionSweep(GuiGraphics graphics, StyleRank rank, float age, float alpha) {
        if (!StyleRankClientState.rankUp() || age >= 12F) return;
        float progress = age / 12F;
        float left = Mth.m_14179_(progress, -ICON_WIDTH / 2F - 8F, ICON_WIDTH / 2F);
        graphics.m_280246_(1F, 1F, 1F, alpha * Mth.m_14031_(progress * 3.1415927F) * .65F);
        // Clamping to the icon's edges can leave right ≤ left at the ends of the sweep;
        // blitIconRegion then draws nothing.
        blitIconRegion(graphics, FILLS.get(rank), Math.max(-ICON_WIDTH / 2F, left), -ICON_HEIGHT / 2F,
                Math.min(ICON_WIDTH / 2F, left + 8F), ICON_HEIGHT / 2F);
        graphics.m_280246_(1F, 1F, 1F, 1F);
    }

    /**
     * Draws an icon-space rectangle with the matching part of the texture, so partial fills and
     * sweeps line up texel-for-texel with blitIcon. It issues its own textured quad batch.
     */
    private static void blitIconRegion(GuiGraphics graphics, ResourceLocation texture, float left, float top,
                                       float right, float bottom) {
        if (right <= left || bottom <= top) return;
        // Map the icon-space rectangle onto the 24x18 icon area inside the 32x32 texture
        float u0 = (4F + (left + ICON_WIDTH / 2F) * 24F / ICON_WIDTH) / 32F;
        float u1 = (4F + (right + ICON_WIDTH / 2F) * 24F / ICON_WIDTH) / 32F;
        float v0 = (8F + (top + ICON_HEIGHT / 2F) * 18F / ICON_HEIGHT) / 32F;
        float v1 = (8F + (bottom + ICON_HEIGHT / 2F) * 18F / ICON_HEIGHT) / 32F;
        graphics.m_280262_();
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, texture);
        var tesselator = Tesselator.m_85913_();
        var buffer = tesselator.m_85915_();
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buffer.m_252986_(pose, left, top, 0F).m_7421_(u0, v0).m_5752_();
        buffer.m_252986_(pose, left, bottom, 0F).m_7421_(u0, v1).m_5752_();
        buffer.m_252986_(pose, right, bottom, 0F).m_7421_(u1, v1).m_5752_();
        buffer.m_252986_(pose, right, top, 0F).m_7421_(u1, v0).m_5752_();
        tesselator.m_85914_();
    }

    /**
     * Builds all halos and rings for one rank into a single colored quad batch and submits it at
     * the end. From S upward, the rank gets gold, a second halo and three rings instead of two.
     */
    private static void renderSpectrum(GuiGraphics graphics, StyleRank rank, StyleMusicSpectrum.View spectrum,
                                       float alpha, float pulse) {
        if (alpha < .01F) return;
        boolean high = rank.ordinal() >= StyleRank.S.ordinal();
        float rankRatio = rank.ordinal() / 7F;
        int color = high ? 0xFFE77B : 0x64DFFF;
        float centerX = WIDTH / 2F;
        float centerY = ICON_CENTER_Y;
        // Ranks above ordinal 4 widen the ellipse by 4 units per step. Ordinal 6 gives (38 + 8) ×
        // 1.45 = 66.7 horizontally, against 33 × 1.45 = 47.85 vertically.
        float radiusX = (38F + Math.max(0, rank.ordinal() - 4) * 4F) * SPECTRUM_SCALE;
        float radiusY = 33F * SPECTRUM_SCALE;

        graphics.m_280262_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        graphics.m_280246_(1F, 1F, 1F, 1F);
        var tesselator = Tesselator.m_85913_();
        var buffer = tesselator.m_85915_();
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        var beat = StyleRankHudMotion.audioBeat(spectrum.beatAge(), spectrum.beatStrength(), 0F);
        renderBeatHalo(buffer, pose, centerX, centerY, radiusX, radiusY, beat, alpha, color, rankRatio);
        if (high) {
            // The second halo passes 0.07 as audioBeat's third argument where the first passes 0,
            // and it is drawn at 38% alpha.
            renderBeatHalo(buffer, pose, centerX, centerY, radiusX, radiusY,
                    StyleRankHudMotion.audioBeat(spectrum.beatAge(), spectrum.beatStrength(), .07F), alpha * .38F,
                    color, rankRatio);
        }
        int ringCount = high ? 3 : 2;
        // Outer rings are drawn first so the inner, brighter rings land on top.
        for (int ring = ringCount - 1; ring >= 0; ring--) {
            float expansion = ring * (high ? 4.6F : 2.7F);
            // Silence leaves a floor of 0.08, and any level of 0.2 or more saturates the factor at
            // 0.8. Outer rings are dimmer: for a high rank, ring 2 at level 0.1 gets 0.95 × 0.44 /
            // 2.3 ≈ 0.18 of alpha.
            float ringAlpha = alpha * (high ? .95F : .72F)
                    * (.08F + Math.min(1F, spectrum.level() * 5F) * .72F)
                    / (1F + ring * .65F);
            // A wide faint ring under a thin bright one
            ring(buffer, pose, centerX, centerY, radiusX + expansion, radiusY + expansion,
                    spectrum, rankRatio, ring, high ? 2.8F : 2.2F, tint(ringAlpha * .25F, color));
            ring(buffer, pose, centerX, centerY, radiusX + expansion, radiusY + expansion,
                    spectrum, rankRatio, ring, high ? 1.2F : 1F, tint(ringAlpha, color));
        }
        tesselator.m_85914_();
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Returns early when the halo would be nearly invisible; otherwise the glow band spans twice
     * the thickness around the beat-scaled ellipse. Each strip is thickness × 2 / 12 wide, so the
     * strips tile the band without gaps.
     */
    private static void renderBeatHalo(BufferBuilder buffer, Matrix4f pose,
                                       float centerX, float centerY, float radiusX, float radiusY,
                                       StyleRankHudMotion.Beat beat, float alpha, int color,
                                       float rankRatio) {
        float opacity = beat.alpha() * alpha;
        if (opacity < .005F) return;
        float thickness = 5F + rankRatio * 2F + beat.kick() * 3.5F;
        int strips = 12;
        // Thin concentric strips with a gaussian alpha profile form a soft glow band
        for (int i = 0; i < strips; i++) {
            float normalized = ((i + .5F) / strips) * 2F - 1F;
            float normalizedA = (i / (float) strips) * 2F - 1F;
            float normalizedB = ((i + 1F) / strips) * 2F - 1F;
            // exp(-4.5 n²) is 1 at the band centre and about 0.011 at its edges. Each strip gets
            // this value at its inner and outer edge, so alpha blends smoothly across strip
            // boundaries.
            float profileA = (float) Math.exp(-normalizedA * normalizedA * 4.5F);
            float profileB = (float) Math.exp(-normalizedB * normalizedB * 4.5F);
            float bandOffset = normalized * thickness;
            ring(buffer, pose, centerX, centerY, radiusX * beat.scale() + bandOffset,
                    radiusY * beat.scale() + bandOffset, StyleMusicSpectrum.View.SILENT, 0F, -1,
                    thickness * 2F / strips, tint(alpha * beat.alpha() * profileA * .9F, color),
                    tint(alpha * beat.alpha() * profileB * .9F, color));
        }
        // A thin core line on the beat ellipse; OR-ing 0xC0C0C0 lifts each color channel to at
        // least 0xC0, pushing the tint toward white.
        ring(buffer, pose, centerX, centerY, radiusX * beat.scale(), radiusY * beat.scale(),
                StyleMusicSpectrum.View.SILENT, 0F, -1, 1F + beat.kick() * 1.4F,
                tint(alpha * beat.alpha() * .72F, color | 0xC0C0C0));
    }

    /**
     * Convenience form that uses one color for both edges of the ring.
     */
    private static void ring(BufferBuilder buffer, Matrix4f pose,
                             float centerX, float centerY, float radiusX, float radiusY,
                             StyleMusicSpectrum.View spectrum, float rankRatio, int ring, float thickness, int color) {
        ring(buffer, pose, centerX, centerY, radiusX, radiusY, spectrum, rankRatio, ring, thickness, color, color);
    }

    /**
     * Emits one quad per segment, ordered outer, inner, inner, outer. RGB comes only from
     * innerColor, and outerColor contributes only its alpha. A negative ring index or zero depth
     * gives a plain ellipse, while spectrum.wave pushes each vertex outward by an angle-dependent
     * depth.
     */
    private static void ring(BufferBuilder buffer, Matrix4f pose,
                             float centerX, float centerY, float radiusX, float radiusY,
                             StyleMusicSpectrum.View spectrum, float rankRatio, int ring, float thickness,
                             int innerColor, int outerColor) {
        int red = (innerColor >> 16) & 255;
        int green = (innerColor >> 8) & 255;
        int blue = innerColor & 255;
        int innerAlpha = innerColor >>> 24;
        int outerAlpha = outerColor >>> 24;
        for (int i = 0; i < RING_SEGMENTS; i++) {
            float angle = i * 6.2831855F / RING_SEGMENTS;
            float nextAngle = (i + 1) * 6.2831855F / RING_SEGMENTS;
            // A negative ring index draws a plain ellipse without spectrum displacement
            float spectralDepth = ring < 0 ? 0F : spectrum.wave(angle, rankRatio, ring);
            float nextDepth = ring < 0 ? 0F : spectrum.wave(nextAngle, rankRatio, ring);
            float half = thickness * .5F;
            buffer.m_252986_(pose, centerX + Mth.m_14089_(angle) * (radiusX + spectralDepth + half),
                            centerY + Mth.m_14031_(angle) * (radiusY + spectralDepth + half), 0F)
                    .m_6122_(red, green, blue, outerAlpha).m_5752_();
            buffer.m_252986_(pose, centerX + Mth.m_14089_(angle) * (radiusX + spectralDepth - half),
                            centerY + Mth.m_14031_(angle) * (radiusY + spectralDepth - half), 0F)
                    .m_6122_(red, green, blue, innerAlpha).m_5752_();
            buffer.m_252986_(pose, centerX + Mth.m_14089_(nextAngle) * (radiusX + nextDepth - half),
                            centerY + Mth.m_14031_(nextAngle) * (radiusY + nextDepth - half), 0F)
                    .m_6122_(red, green, blue, innerAlpha).m_5752_();
            buffer.m_252986_(pose, centerX + Mth.m_14089_(nextAngle) * (radiusX + nextDepth + half),
                            centerY + Mth.m_14031_(nextAngle) * (radiusY + nextDepth + half), 0F)
                    .m_6122_(red, green, blue, outerAlpha).m_5752_();
        }
    }

    /**
     * Clamps alpha to 0..255 and ORs it into the top byte. This expects color to have an empty top
     * byte: tint(0.5, 0xFFE77B) gives 0x80FFE77B.
     */
    private static int tint(float alpha, int color) {
        return Mth.m_14045_(Math.round(alpha * 255F), 0, 255) << 24 | color;
    }
}
