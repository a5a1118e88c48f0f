/* Stand-in for Blaze3D's GlStateManager: hands out buffer names; binds are not sent to OpenGL. */
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private static int nextBuffer = 1;

    private GlStateManager() {
    }

    public static int _glGenBuffers() {
        // Names are counted up from 1 with no GL context, whereas Minecraft's call asks OpenGL to
        // generate a buffer name.
        return nextBuffer++;
    }

    public static void _glBindBuffer(int target, int buffer) {
    }

    public static void _glBindVertexArray(int array) {
    }

    public static void _bindTexture(int texture) {
    }

    public static void _deleteTexture(int texture) {
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
    }

    public static void _glUseProgram(int program) {
    }

    public static void _enableScissorTest() {
    }

    public static void _disableScissorTest() {
    }

    public static void _blendEquation(int equation) {
    }

    public static void _blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
    }
}
