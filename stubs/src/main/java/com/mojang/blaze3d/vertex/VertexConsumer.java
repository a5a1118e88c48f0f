/* Stand-in for Blaze3D's VertexConsumer: the chained per-vertex elements, with the vanilla default shortcuts. */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public interface VertexConsumer {
    /** vertex */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color(float...) */
    VertexConsumer m_85950_(float red, float green, float blue, float alpha);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** overlayCoords(int, int) */
    VertexConsumer m_7122_(int u, int v);

    /** uv2(int, int) */
    VertexConsumer m_7120_(int u, int v);

    /** normal */
    VertexConsumer m_5601_(float x, float y, float z);

    /** endVertex */
    void m_5752_();

    /** overlayCoords(packed) */
    default VertexConsumer m_86008_(int packed) {
        return m_7122_(packed & 0xFFFF, packed >> 16 & 0xFFFF);
    }

    /** uv2(packed light) */
    default VertexConsumer m_85969_(int packed) {
        return m_7120_(packed & 0xFFFF, packed >> 16 & 0xFFFF);
    }

    /** vertex(all elements at once) */
    default void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v,
                         int overlay, int light, float normalX, float normalY, float normalZ) {
        m_5483_(x, y, z);
        m_85950_(red, green, blue, alpha);
        m_7421_(u, v);
        m_86008_(overlay);
        m_85969_(light);
        m_5601_(normalX, normalY, normalZ);
        m_5752_();
    }

    /** vertex, transformed by the matrix */
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f position = pose.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(position.x, position.y, position.z);
    }

    /** color(int...) */
    default VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        // In this stub, ints become floats, the reverse of Minecraft, where color(int...) is the
        // abstract method and float colours are scaled to 0-255 ints; 255 gives 1.0F here.
        return m_85950_(red / 255.0F, green / 255.0F, blue / 255.0F, alpha / 255.0F);
    }
}
