/*
 * Tests the style rank HUD end to end. A rank packet goes to the player, ticks let the client
 * state settle, and one GUI render pass is then captured through the recording GuiGraphics and
 * Tesselator. The captured output is compared with the geometry StyleRankHudMotion computes. A
 * separate test calls StyleRankHudMotion's layout, transition, title, beat and smoothing curves
 * directly. The config values and the client state are shared statics, so the reset after each
 * test restores the enabled HUD, the hidden points and the default horizontal position, and clears
 * the rank state.
 */
package com.welrelio.invincible_dmc.client.gui.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import com.welrelio.invincible_dmc.combat.style.StyleRank;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.server.SPStyleRank;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import org.joml.Vector4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StyleRankHudTest {
    @BeforeAll
    static void boot() {
        Main.start();
    }

    @AfterEach
    void reset() {
        // Every test changes the config, so defaults are restored and the state is cleared, with a
        // tick, after each one; without this the results would depend on test order.
        StyleRankHudConfig.ENABLED.set(true);
        StyleRankHudConfig.SHOW_POINTS.set(false);
        StyleRankHudConfig.POS_X.set(0.96D);
        StyleRankClientState.clear();
        Main.tick();
    }

    /**
     * Addresses the packet with the player's own entity id and current dimension, the only pair
     * the client state accepts.
     */
    static void sendRank(StyleRank rank, float gauge) {
        ServerPlayer player = Main.player();
        DMCNetwork.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                new SPStyleRank(player.m_19879_(), player.m_9236_().m_46472_().m_135782_(), rank.ordinal(), gauge));
    }

    private static GuiGraphics renderPass() {
        // Clears the recorded tessellator batches first, so both the returned graphics and the
        // drawn batch list hold only this frame; the tests read both.
        Tesselator.m_85913_().drawn().clear();
        GuiGraphics graphics = new GuiGraphics();
        Minecraft.m_91087_().f_91065_.render(graphics, 0F);
        return graphics;
    }

    @Test
    void hudDrawsIconFillTitleAndPointsAtTheConfiguredPlace() {
        StyleRankHudConfig.SHOW_POINTS.set(true);
        StyleRankHudConfig.POS_X.set(0.5D);
        sendRank(StyleRank.B, 400F);
        // Twenty ticks carry the incoming-rank transition, finished by tick 12, well past its end
        // before drawing.
        Main.tick(20);
        GuiGraphics graphics = renderPass();

        // 854x480 window at GUI scale 2, auto scale, widget centred horizontally.
        var layout = StyleRankHudMotion.layout(854, 480, 2D, 1F, true, 0.27F, 0.5F, 0.22F);
        // The first recorded draw is the rank background. Its pose turns the quad corners into
        // screen positions in GUI units, which is why every expected value is divided by the GUI
        // scale of 2.
        GuiGraphics.Drawn background = graphics.drawn().get(0);
        assertEquals("invincible_dmc:textures/gui/hud/rank/rank_b_bg.png", background.texture().toString());
        Vector4f topLeft = background.pose().transform(new Vector4f(background.x(), background.y(), 0F, 1F));
        Vector4f bottomRight = background.pose().transform(new Vector4f(background.x() + background.width(),
                background.y() + background.height(), 0F, 1F));
        // The background starts 44 icon units right and 19 down from the widget's corner and is
        // 120 icon units wide, all multiplied by the layout scale.
        assertEquals((layout.left() + 44F * layout.scale()) / 2F, topLeft.x, 1e-3F);
        assertEquals((layout.top() + 19F * layout.scale()) / 2F, topLeft.y, 1e-3F);
        assertEquals(120F * layout.scale() / 2F, bottomRight.x - topLeft.x, 1e-3F);

        List<Tesselator.Batch> batches = Tesselator.m_85913_().drawn();
        // Spectrum rings (2 below S, each a faint and a bright band of 128 quads), then the fill.
        Tesselator.Batch rings = batches.get(0);
        assertEquals("position_color", rings.format().toString());
        // 2 rings × 2 bands × 128 quads × 4 vertices = 2048 vertices.
        assertEquals(2 * 2 * 128 * 4, rings.vertices().size());
        Tesselator.Batch fill = batches.get(1);
        assertEquals("invincible_dmc:textures/gui/hud/rank/rank_b_fill.png", fill.texture().toString());
        // Half the gauge: the fill starts at texture row 16, 40 icon units below the icon top.
        float fillTop = (float) fill.vertices().stream().mapToDouble(BufferBuilder.Vertex::y).min().orElseThrow();
        assertEquals((layout.top() + (64F - 5F) * layout.scale()) / 2F, fillTop, 1e-3F);

        // Rank B draws its title "Badass" in ARGB 0xFFD5EBF5 under the style_rank_title resource.
        // The "400 / 800" points line under style_rank appears only because SHOW_POINTS was set to
        // true.
        assertTrue(graphics.drawn().stream().anyMatch(d -> "Badass".equals(d.text()) && d.color() == 0xFFD5EBF5
                && "invincible_dmc:style_rank_title".equals(d.texture().toString())));
        assertTrue(graphics.drawn().stream().anyMatch(d -> "400 / 800".equals(d.text())
                && "invincible_dmc:style_rank".equals(d.texture().toString())));
    }

    @Test
    void hudDrawsNothingWhenDisabledOrUnranked() {
        sendRank(StyleRank.A, 100F);
        Main.tick(20);
        // Rank A is drawn first, which shows that the later empty results come from the disabled
        // switch and not from a missing rank.
        assertEquals(false, renderPass().drawn().isEmpty());
        StyleRankHudConfig.ENABLED.set(false);
        // Disabling takes effect on the next render with no tick in between, and leaves neither
        // GUI draws nor tessellated batches.
        assertTrue(renderPass().drawn().isEmpty());
        assertTrue(Tesselator.m_85913_().drawn().isEmpty());

        StyleRankHudConfig.ENABLED.set(true);
        // With the HUD enabled again, a NONE rank with zero gauge still draws nothing.
        sendRank(StyleRank.NONE, 0F);
        Main.tick(20);
        assertTrue(renderPass().drawn().isEmpty());
        assertTrue(Tesselator.m_85913_().drawn().isEmpty());
    }

    @Test
    void motionRules() {
        // Auto scale: a share of the shorter side; otherwise the GUI scale times the saved scale, both fitted to the screen.
        assertEquals(480F * 0.27F / 208F, StyleRankHudMotion.layout(854, 480, 2D, 1F, true, 0.27F, 1F, 0F).scale(), 1e-6F);
        // GUI scale 3 × saved scale 0.5 = 1.5, which already fits a 1920×1080 screen.
        assertEquals(1.5F, StyleRankHudMotion.layout(1920, 1080, 3D, 0.5F, false, 0.27F, 1F, 0F).scale(), 1e-6F);
        // 4 × 3 = 12 would be too large for a 300-high screen, so the scale is fitted to (300 − 8)
        // / 288 ≈ 1.014. The left edge is then round(4 + 64 × 1.014) = 69 at horizontal position
        // 0.
        var fitted = StyleRankHudMotion.layout(400, 300, 4D, 3F, false, 0.27F, 0F, 0F);
        assertEquals((300F - 8F) / 288F, fitted.scale(), 1e-6F);
        assertEquals(Math.round(4F + 64F * fitted.scale()), fitted.left());

        // Outgoing fades over ticks 0..5, incoming over 2..12.
        assertEquals(1F, StyleRankHudMotion.transition(0F, true).outgoingAlpha());
        assertEquals(0F, StyleRankHudMotion.transition(5F, true).outgoingAlpha());
        assertEquals(0F, StyleRankHudMotion.transition(2F, false).incomingAlpha());
        assertEquals(1F, StyleRankHudMotion.transition(12F, false).incomingAlpha());
        // By tick 12 the incoming rank has also finished moving, so its offset is zero.
        assertEquals(0F, StyleRankHudMotion.transition(12F, true).incomingOffset());

        // Title: in over 3..10, held to 160, gone by 190.
        assertEquals(0F, StyleRankHudMotion.titleAlpha(3F));
        assertEquals(1F, StyleRankHudMotion.titleAlpha(10F));
        assertEquals(1F, StyleRankHudMotion.titleAlpha(160F));
        assertEquals(0F, StyleRankHudMotion.titleAlpha(190F));

        // An audio beat lasts 0.42 age units after its offset; strength saturates.
        assertEquals(0F, StyleRankHudMotion.audioBeat(0.5F, 1F, 0F).alpha());
        assertEquals(0F, StyleRankHudMotion.audioBeat(0.05F, 1F, 0.07F).alpha());
        assertEquals(1F, StyleRankHudMotion.audioBeat(0F, 0.7F, 0F).alpha());
        // smooth leaves 0.5 unchanged and clamps 3 down to 1.
        assertEquals(0.5F, StyleRankHudMotion.smooth(0.5F));
        assertEquals(1F, StyleRankHudMotion.smooth(3F));
    }
}
