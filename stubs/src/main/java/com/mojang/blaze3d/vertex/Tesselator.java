/* Stand-in for Mojang's Tesselator: one shared BufferBuilder; ending a batch records it with the render state instead of drawing. */
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();
    private final List<Batch> drawn = new CopyOnWriteArrayList<>();

    /** getInstance */
    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    /** getBuilder */
    public BufferBuilder m_85915_() {
        return builder;
    }

    /** end: draws the batch with the current shader, texture and colour */
    public void m_85914_() {
        // Minecraft's end hands the built buffer to BufferUploader.drawWithShader; here the batch
        // goes straight into drawn, and its format is kept.
        drawn.add(builder.end(new Batch(RenderSystem.getShader(), RenderSystem.getShaderTexture(0),
                RenderSystem.getShaderColor(), null, null, List.of())));
    }

    /** Every batch drawn so far. */
    public List<Batch> drawn() {
        return drawn;
    }

    public record Batch(ShaderInstance shader, ResourceLocation texture, float[] color, VertexFormat.Mode mode,
                        VertexFormat format, List<BufferBuilder.Vertex> vertices) {
        Batch with(VertexFormat.Mode mode, VertexFormat format, List<BufferBuilder.Vertex> vertices) {
            return new Batch(shader, texture, color, mode, format, vertices);
        }
    }
}
