/* Stand-in for Blaze3D's BufferUploader: drawing a built buffer records it as a Tesselator batch with the current render state. */
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

public final class BufferUploader {
    private BufferUploader() {
    }

    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        // The batch's format stays null, whereas Minecraft draws with the format carried by the
        // built buffer.
        Tesselator.m_85913_().drawn().add(new Tesselator.Batch(RenderSystem.getShader(), RenderSystem.getShaderTexture(0),
                RenderSystem.getShaderColor(), buffer.mode(), null, buffer.vertices()));
    }

    /** reset: forgets the bound vertex buffer */
    public static void m_231208_() {
    }
}
