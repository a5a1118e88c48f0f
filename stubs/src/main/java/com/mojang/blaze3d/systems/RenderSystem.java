/* Stand-in for Blaze3D's RenderSystem: the matrices and sorting of the current frame; the host has one thread. */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexSorting;
import org.joml.Matrix4f;

public final class RenderSystem {
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();

    private RenderSystem() {
    }

    public static void assertOnRenderThread() {
    }

    public static void glDeleteBuffers(int buffer) {
    }

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    public static Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }

    public static VertexSorting getVertexSorting() {
        return VertexSorting.f_276450_;
    }
}
