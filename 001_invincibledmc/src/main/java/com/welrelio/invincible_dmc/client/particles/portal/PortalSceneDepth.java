/*
 * Each capture blits the main target's depth into a depth-only framebuffer, recreating it when the
 * size or internal format of the main depth texture changes. All bindings and the scissor state
 * that capture touches are restored in its finally block. ready tells whether the last capture
 * succeeded for the current size. bindColor temporarily attaches the main color texture, so
 * drawing writes into the main image while testing against the copied depth. detachColor undoes
 * that and clears ready, so each use needs a fresh capture.
 */
package com.welrelio.invincible_dmc.client.particles.portal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

// Copies the main target's depth buffer into a private framebuffer so portal geometry can be depth tested.
final class PortalSceneDepth {

    /**
     * framebuffer and texture are zero when nothing is allocated, which is what forces the rebuild
     * in capture.
     */
    private int framebuffer;
    private int texture;
    private int width;
    private int height;
    /**
     * The internal format is copied from the main depth texture, since OpenGL only blits depth
     * between matching formats.
     */
    private int format;
    private boolean ready;
    /**
     * Set after the first failure, so the error is logged once rather than every frame.
     */
    private boolean warned;

    void capture(RenderTarget main) {
        RenderSystem.assertOnRenderThread();
        // Cleared first, so the early return and any exception both leave ready false.
        ready=false;
        // A negative id from m_83980_ ends the capture with ready false and no GL calls.
        if (main.m_83980_()<0) return;

        // The current bindings and scissor state are saved here so the finally block can put them
        // back.
        int draw=GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int read=GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int boundTexture=GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        boolean scissor=GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        try {
            GlStateManager._bindTexture(main.m_83980_());
            int sourceFormat=GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D,0,GL11.GL_TEXTURE_INTERNAL_FORMAT);
            if (framebuffer==0||width!=main.f_83915_||height!=main.f_83916_||format!=sourceFormat) {
                close();
                width=main.f_83915_;
                height=main.f_83916_;
                format=sourceFormat;
                texture=GL11.glGenTextures();
                GlStateManager._bindTexture(texture);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_MIN_FILTER,GL11.GL_NEAREST);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_MAG_FILTER,GL11.GL_NEAREST);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_WRAP_S,GL12.GL_CLAMP_TO_EDGE);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_WRAP_T,GL12.GL_CLAMP_TO_EDGE);
                // For example, GL_DEPTH24_STENCIL8 is allocated as DEPTH_STENCIL with
                // UNSIGNED_INT_24_8, GL_DEPTH32F_STENCIL8 uses FLOAT_32_UNSIGNED_INT_24_8_REV, and
                // any other format uses DEPTH_COMPONENT with FLOAT.
                boolean stencil=format==GL30.GL_DEPTH24_STENCIL8||format==GL30.GL_DEPTH32F_STENCIL8;
                int type=stencil?(format==GL30.GL_DEPTH32F_STENCIL8
                        ?GL30.GL_FLOAT_32_UNSIGNED_INT_24_8_REV:GL30.GL_UNSIGNED_INT_24_8):GL11.GL_FLOAT;
                // The null data pointer allocates storage without uploading anything.
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D,0,format,width,height,0,
                        stencil?GL30.GL_DEPTH_STENCIL:GL11.GL_DEPTH_COMPONENT,type,0L);

                framebuffer=GL30.glGenFramebuffers();
                GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER,framebuffer);
                GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER,
                        stencil?GL30.GL_DEPTH_STENCIL_ATTACHMENT:GL30.GL_DEPTH_ATTACHMENT,
                        GL11.GL_TEXTURE_2D,texture,0);
                // No color buffer is attached while the framebuffer is depth-only; bindColor
                // changes this temporarily.
                GL11.glDrawBuffer(GL11.GL_NONE);
                GL11.glReadBuffer(GL11.GL_NONE);
                // The throw lands in the catch below, which leaves ready false; close zeroes the ids
                // so the next capture rebuilds.
                if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER)!=GL30.GL_FRAMEBUFFER_COMPLETE) {
                    close();
                    throw new IllegalStateException("Incomplete depth framebuffer, format="+format);
                }
            }
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER,main.f_83920_);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER,framebuffer);
            // The scissor test clips blits, so it is disabled to copy the whole surface; finally
            // re-enables it only if it was on before.
            RenderSystem.disableScissor();
            // Depth blits require NEAREST filtering.
            GL30.glBlitFramebuffer(0,0,width,height,0,0,width,height,GL11.GL_DEPTH_BUFFER_BIT,GL11.GL_NEAREST);
            ready=true;
        } catch (RuntimeException exception) {
            // Without depth data the portal is skipped rather than drawn through occluders.
            if (!warned) LogUtils.getLogger().error(
                    "[invincible_dmc:procedural_end_portal] Cannot preserve scene depth; skipping portal to avoid drawing through entities",exception);
            warned=true;
        } finally {
            GlStateManager._bindTexture(boundTexture);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER,read);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER,draw);
            if (scissor) GlStateManager._enableScissorTest();
        }
    }

    /**
     * The size check catches a resize between capture and use, even when the capture itself
     * succeeded.
     */
    boolean ready(RenderTarget main) {
        return ready&&width==main.f_83915_&&height==main.f_83916_;
    }

    /**
     * Leaves this framebuffer bound for drawing and the viewport changed; the caller must call
     * detachColor and restore its own bindings.
     */
    void bindColor(RenderTarget main) {
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER,framebuffer);
        GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER,GL30.GL_COLOR_ATTACHMENT0,
                GL11.GL_TEXTURE_2D,main.m_83975_(),0);
        GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
        RenderSystem.viewport(0,0,width,height);
    }

    void detachColor() {
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER,framebuffer);
        GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER,GL30.GL_COLOR_ATTACHMENT0,
                GL11.GL_TEXTURE_2D,0,0);
        GL11.glDrawBuffer(GL11.GL_NONE);
        // After detaching, the captured depth counts as used up, and the next use needs a new
        // capture.
        ready=false;
    }

    /**
     * Can be called repeatedly because the ids are zeroed; width, height and format stay, but
     * framebuffer being 0 still forces a rebuild.
     */
    void close() {
        if (framebuffer!=0) GL30.glDeleteFramebuffers(framebuffer);
        if (texture!=0) GlStateManager._deleteTexture(texture);
        texture=0;
        framebuffer=0;
        ready=false;
    }
}
