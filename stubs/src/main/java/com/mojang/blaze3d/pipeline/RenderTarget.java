/* Stand-in for Blaze3D's RenderTarget: a framebuffer's size and ids; no GPU, so no buffers exist (ids stay -1) and binds,
   clears and copies only keep the size. */
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    /** width, height */
    public int f_83915_, f_83916_;
    /** frameBufferId */
    public int f_83920_ = -1;

    protected RenderTarget(int width, int height) {
        f_83915_ = width;
        f_83916_ = height;
    }

    /** getDepthTextureId */
    public int m_83980_() {
        return -1;
    }

    /** getColorTextureId */
    public int m_83975_() {
        return -1;
    }

    /** resize */
    public void m_83941_(int width, int height, boolean onOsx) {
        // Only the size is stored here; Minecraft's resize also rebuilds the framebuffer and its
        // textures at the new size.
        f_83915_ = width;
        f_83916_ = height;
    }

    /** clear */
    public void m_83954_(boolean onOsx) {
    }

    /** bindWrite */
    public void m_83947_(boolean viewport) {
    }

    /** copyDepthFrom */
    public void m_83945_(RenderTarget other) {
    }

    /** destroyBuffers */
    public void m_83930_() {
    }

    /** setClearColor */
    public void m_83931_(float red, float green, float blue, float alpha) {
    }
}
