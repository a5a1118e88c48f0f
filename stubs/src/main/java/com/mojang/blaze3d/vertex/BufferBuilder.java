/* Stand-in for Blaze3D's BufferBuilder: records every finished vertex (no byte buffer, nothing is uploaded). */
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** One recorded vertex; overlay and light are packed (u | v << 16), raw holds putFloat values of custom formats. */
    public static final class Vertex {
        public double x, y, z;
        public float red, green, blue, alpha, u, v, normalX, normalY, normalZ;
        public int overlay, light;
        public final List<Float> raw = new ArrayList<>();

        public double y() {
            return y;
        }
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private Vertex current = new Vertex();
    private VertexFormat.Mode mode;
    private VertexFormat format;

    public BufferBuilder(int capacity) {
    }

    public BufferBuilder() {
    }

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (this.mode != null) throw new IllegalStateException("Already building");
        this.mode = mode;
        this.format = format;
        vertices.clear();
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        current.x = x;
        current.y = y;
        current.z = z;
        return this;
    }

    @Override
    public VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        current.red = red;
        current.green = green;
        current.blue = blue;
        current.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        current.u = u;
        current.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        current.overlay = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        current.light = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        current.normalX = x;
        current.normalY = y;
        current.normalZ = z;
        return this;
    }

    /** putFloat(byte offset in the current element, value) */
    public void m_5832_(int offset, float value) {
        // The offset is ignored and values are appended in call order, whereas Minecraft writes
        // each one at that byte offset.
        current.raw.add(value);
    }

    /** nextElement */
    public void m_5751_() {
    }

    @Override
    public void m_5752_() {
        vertices.add(current);
        current = new Vertex();
    }

    /** end */
    public RenderedBuffer m_231175_() {
        // There is no "not building" check here, unlike Minecraft, which throws, so the mode may
        // be null.
        RenderedBuffer rendered = new RenderedBuffer(mode, List.copyOf(vertices));
        mode = null;
        return rendered;
    }

    /** Ends the batch for the Tesselator, returning what was built. */
    Tesselator.Batch end(Tesselator.Batch template) {
        if (mode == null) throw new IllegalStateException("Not building");
        Tesselator.Batch batch = template.with(mode, format, List.copyOf(vertices));
        mode = null;
        vertices.clear();
        return batch;
    }

    /** Every vertex ended so far. */
    public List<Vertex> vertices() {
        return vertices;
    }

    public record RenderedBuffer(VertexFormat.Mode mode, List<Vertex> vertices) {
    }
}
