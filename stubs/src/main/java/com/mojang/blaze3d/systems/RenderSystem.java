/* Stand-in for Blaze3D's RenderSystem: keeps the render state (shader, textures, colour, blending, matrices, sorting; depth, culling and masks are not kept) that drawing reads; one thread, no GPU. */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public final class RenderSystem {
    private static ShaderInstance shader;
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[12];
    private static final float[] COLOR = {1F, 1F, 1F, 1F};
    private static boolean blend;
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final PoseStack MODEL_VIEW_STACK = new PoseStack();
    private static VertexSorting sorting = VertexSorting.f_276450_;

    private RenderSystem() {
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        TEXTURES[unit] = texture;
    }

    public static ResourceLocation getShaderTexture(int unit) {
        return TEXTURES[unit];
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        COLOR[0] = red;
        COLOR[1] = green;
        COLOR[2] = blue;
        COLOR[3] = alpha;
    }

    public static float[] getShaderColor() {
        // Returns a copy, so a recorded batch keeps the colour of its own draw; Minecraft returns
        // its live array.
        return COLOR.clone();
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    /**
     * The blend function is not kept here, only the on/off flag; Minecraft sets SRC_ALPHA,
     * ONE_MINUS_SRC_ALPHA for colour and ONE, ZERO for alpha.
     */
    public static void defaultBlendFunc() {
    }

    /**
     * This stub makes no thread check, whereas Minecraft throws when this is called off the render
     * thread.
     */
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
        return sorting;
    }

    public static void setProjectionMatrix(Matrix4f projection, VertexSorting vertexSorting) {
        PROJECTION.set(projection);
        sorting = vertexSorting;
    }

    public static PoseStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    /** Makes the top of the model-view stack the model-view matrix. */
    public static void applyModelViewMatrix() {
        MODEL_VIEW.set(MODEL_VIEW_STACK.m_85850_().m_252922_());
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean value) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void depthFunc(int function) {
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
    }

    public static void disableScissor() {
    }

    public static void enablePolygonOffset() {
    }

    public static void disablePolygonOffset() {
    }

    public static void viewport(int x, int y, int width, int height) {
    }

    public static void clear(int mask, boolean onOsx) {
    }
}
