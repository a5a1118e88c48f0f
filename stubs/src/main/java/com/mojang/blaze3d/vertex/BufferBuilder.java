/* Stand-in for Mojang's BufferBuilder: collects the vertices of one batch (positions already transformed). */
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector4f;

public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private float x, y, z, u, v;
    private int color = -1;

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (this.mode != null) throw new IllegalStateException("Already building");
        this.mode = mode;
        this.format = format;
        vertices.clear();
    }

    @Override
    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f position = pose.transform(new Vector4f(x, y, z, 1F));
        this.x = position.x;
        this.y = position.y;
        this.z = position.z;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        color = alpha << 24 | red << 16 | green << 8 | blue;
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex(x, y, z, u, v, color));
        color = -1;
    }

    /** Ends the batch, returning what was built. */
    Tesselator.Batch end(Tesselator.Batch template) {
        if (mode == null) throw new IllegalStateException("Not building");
        Tesselator.Batch batch = template.with(mode, format, List.copyOf(vertices));
        mode = null;
        vertices.clear();
        return batch;
    }

    public record Vertex(float x, float y, float z, float u, float v, int color) {
    }
}
