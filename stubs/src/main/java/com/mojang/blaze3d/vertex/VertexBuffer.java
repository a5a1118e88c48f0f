/* Stand-in for Blaze3D's VertexBuffer: a GPU buffer; here it only keeps what was uploaded (no OpenGL). */
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    private BufferBuilder.RenderedBuffer uploaded;

    public VertexBuffer(Usage usage) {
    }

    /** bind */
    public void m_85921_() {
    }

    /** unbind */
    public static void m_85931_() {
    }

    /** upload */
    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        uploaded = buffer;
    }

    /** drawWithShader */
    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        // The modelView and projection matrices are ignored, whereas Minecraft sets them on the
        // shader before drawing.
        shader.m_173363_();
    }

    @Override
    public void close() {
        uploaded = null;
    }

    public enum Usage {
        STATIC, DYNAMIC
    }
}
