/* Stand-in for Blaze3D's GlStateManager: hands out buffer names; binds are not sent to OpenGL. */
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private static int nextBuffer = 1;

    private GlStateManager() {
    }

    public static int _glGenBuffers() {
        return nextBuffer++;
    }

    public static void _glBindBuffer(int target, int buffer) {
    }

    public static void _glBindVertexArray(int array) {
    }
}
