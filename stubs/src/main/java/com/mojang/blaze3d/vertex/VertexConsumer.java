/* Stand-in for Mojang's VertexConsumer: the vertex-building calls the mod chains. */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    /** vertex, transformed by the matrix */
    VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** color */
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    /** endVertex */
    void m_5752_();
}
