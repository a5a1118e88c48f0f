/* Stand-in for Minecraft's GuiGraphics: a pose stack plus GUI draw calls, recorded (texture or text, pose, place, colour) instead of drawn. */
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** setColor */
    public void m_280246_(float red, float green, float blue, float alpha) {
        RenderSystem.setShaderColor(red, green, blue, alpha);
    }

    /** flush: nothing is batched here */
    public void m_280262_() {
    }

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int textureWidth, int textureHeight) {
        float[] c = RenderSystem.getShaderColor();
        int argb = Math.round(c[3] * 255F) << 24 | Math.round(c[0] * 255F) << 16 | Math.round(c[1] * 255F) << 8 | Math.round(c[2] * 255F);
        // The u, v, uWidth, vHeight and texture size arguments are ignored; only the colour, pose
        // and destination rectangle are kept.
        drawn.add(new Drawn(texture, null, new Matrix4f(pose.m_85850_().m_252922_()), x, y, width, height, argb));
    }

    /** guiWidth */
    public int m_280182_() {
        return Minecraft.m_91087_().m_91268_().getGuiScaledWidth();
    }

    /** guiHeight */
    public int m_280206_() {
        return Minecraft.m_91087_().m_91268_().getGuiScaledHeight();
    }

    /** fill: a solid rectangle of an ARGB colour */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        // Corners are not reordered, so x2 below x1 gives a negative width, unlike Minecraft,
        // which swaps them.
        drawn.add(new Drawn(null, null, new Matrix4f(pose.m_85850_().m_252922_()), x1, y1, x2 - x1, y2 - y1, color));
    }

    /** drawString(font, component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.m_7532_(), x, y, color, shadow);
    }

    /** Forge's drawString with float coordinates */
    public int drawString(Font font, FormattedCharSequence text, float x, float y, int color, boolean shadow) {
        Component component = text.component();
        int width = font.m_92852_(component);
        // The shadow flag is ignored and the height is always 9.
        drawn.add(new Drawn(component.m_7383_().getFont(), component.getString(), new Matrix4f(pose.m_85850_().m_252922_()), x, y, width, 9, color));
        return (int) x + width;
    }

    /** Everything drawn through this GuiGraphics, in order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    /** A blit (texture set, text null), a string (texture = its font, text set) or a fill (both null), with the pose it was drawn under. */
    public record Drawn(ResourceLocation texture, String text, Matrix4f pose, float x, float y, float width, float height, int color) {
    }
}
