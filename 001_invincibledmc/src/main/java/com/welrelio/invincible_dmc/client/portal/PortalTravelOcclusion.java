/*
 * While portal travel controls the camera, redraws the cinematic door's portal particle and the
 * local player into an offscreen target after the particle stage. A post chain pass then
 * composites that matte over the main framebuffer, using both depth buffers and a Reveal uniform
 * from the screen cue. It only runs when the camera is obstructed: if resolveCollision from one
 * block above the player moves the camera less than 0.15, nothing is drawn. Targets and chain are
 * built lazily, rebuilt on resize and freed by close(). An exception sets failed, which
 * available() reports until reset(), and every piece of GL state it touches is captured first and
 * restored in finally.
 */
package com.welrelio.invincible_dmc.client.portal;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.client.particles.portal.ClientPortalVisuals;
import com.welrelio.invincible_dmc.client.particles.portal.PortalParticle;
import com.welrelio.invincible_dmc.client.particles.portal.ProceduralEndPortalParticle;
import com.welrelio.invincible_dmc.client.particles.portal.ProceduralPortalRenderer;
import com.welrelio.invincible_dmc.compat.oculus.OculusCompat;
import com.welrelio.invincible_dmc.entity.portal.PortalEntity;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.shaders.BlendMode;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import java.io.IOException;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL33;

// Runs after the particle stage, where the cinematic door's portal particle is still available.
// Drawing it and the player in isolation gives an alpha matte that is composited over the scene.
@Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT)
public final class PortalTravelOcclusion {
    /**
     * subject receives the isolated portal and player; sceneDepth holds a copy of the main target
     * so its depth can be put back after the composite.
     */
    private static TextureTarget subject, sceneDepth;
    private static PostChain chain;
    private static PostPass composite;
    /**
     * failed stays set until reset(); drawing is true only while the isolated subject is being
     * rendered, so other code can check it through drawing().
     */
    private static boolean failed, drawing;
    /**
     * One buffer reused every frame for the player's batched render types.
     */
    private static final BufferBuilder BUFFER = new BufferBuilder(262144);

    private PortalTravelOcclusion() {}

    /**
     * Also false while an Oculus shader pack is active.
     */
    public static boolean available() { return !failed && !OculusCompat.isShaderActive(); }
    public static boolean drawing() { return drawing; }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Shadow passes are skipped so the matte is built once per frame, from the real camera.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || OculusCompat.isShadowPass()) return;
        Minecraft client = Minecraft.m_91087_();
        // GPU resources are freed whenever the effect is not in use, so the next use rebuilds
        // them.
        if (!ClientPortalTravel.controlsCamera() || client.f_91074_ == null || !available()) {
            close();
            return;
        }
        RenderTarget main = client.m_91385_();
        Camera camera = event.getCamera();
        Vec3 anchor = client.f_91074_.m_20182_().m_82520_(0.0, 1.0, 0.0);
        Vec3 collision = PortalTravelCameraRig.resolveCollision(anchor, camera.m_90583_());
        // A camera this close to its unobstructed position does not hide the player, so no matte
        // is drawn.
        if (collision.m_82554_(camera.m_90583_()) < 0.15) return;
        // GL state captured here is restored in finally, including on failure.
        boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST), blend = GL11.glIsEnabled(GL11.GL_BLEND);
        BlendMode previousBlend = BlendMode.f_85499_; boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE),
                mask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC),
                srcRgb = GL11.glGetInteger(GL33.GL_BLEND_SRC_RGB), dstRgb = GL11.glGetInteger(GL33.GL_BLEND_DST_RGB),
                srcAlpha = GL11.glGetInteger(GL33.GL_BLEND_SRC_ALPHA), dstAlpha = GL11.glGetInteger(GL33.GL_BLEND_DST_ALPHA),
                eq = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB), eqA = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting sorting = RenderSystem.getVertexSorting();
        ShaderInstance shader = RenderSystem.getShader();
        PoseStack modelView = RenderSystem.getModelViewStack();
        // Pushed here and popped in finally, because the identity load below replaces the model
        // view.
        modelView.m_85836_();
        try {
            // Rebuilds when the chain is missing or the window size changed. close() nulls subject
            // and chain together, so subject is non-null whenever chain is.
            if (chain == null || subject.f_83915_ != main.f_83915_ || subject.f_83916_ != main.f_83916_) {
                close();
                subject = new TextureTarget(main.f_83915_, main.f_83916_, true, Minecraft.f_91002_);
                sceneDepth = new TextureTarget(main.f_83915_, main.f_83916_, true, Minecraft.f_91002_);
                // Clear colour with zero alpha, so pixels the subject never touches stay
                // transparent in the matte.
                subject.m_83931_(0, 0, 0, 0);
                chain = new PostChain(client.m_91097_(), client.m_91098_(), main,
                        InvincibleMod_DMC.rl("shaders/post/portal_travel.json"));
                // The composite pass reads main plus three extra samplers (subject colour, subject
                // depth, scene depth) and writes to swap; the following blit copies swap back to
                // main.
                composite = chain.m_110042_("invincible_dmc:portal_occlusion", main, chain.m_110036_("swap"));
                composite.m_110069_("SubjectSampler", subject::m_83975_, main.f_83915_, main.f_83916_);
                composite.m_110069_("SubjectDepth", subject::m_83980_, main.f_83915_, main.f_83916_);
                composite.m_110069_("SceneDepth", main::m_83980_, main.f_83915_, main.f_83916_);
                chain.m_110042_("blit", chain.m_110036_("swap"), main);
                chain.m_110025_(main.f_83915_, main.f_83916_);
            }
            // Clears the previous frame's subject and binds it, with its viewport, as the render
            // target.
            subject.m_83954_(Minecraft.f_91002_);
            subject.m_83947_(true);
            // The event's projection, with distance-based vertex sorting.
            RenderSystem.setProjectionMatrix(event.getProjectionMatrix(), VertexSorting.f_276450_);
            // Identity model view, because the camera transform comes from the event's pose stack
            // below.
            modelView.m_166856_(); RenderSystem.applyModelViewMatrix();
            RenderSystem.enableDepthTest(); RenderSystem.depthMask(true); RenderSystem.depthFunc(GL11.GL_LEQUAL);
            drawing = true;
            PoseStack poseStack = new PoseStack();
            poseStack.m_252931_(event.getPoseStack().m_85850_().m_252922_());
            MultiBufferSource.BufferSource sources = MultiBufferSource.m_109898_(BUFFER);
            LocalPlayer player = client.f_91074_;
            float pt = event.getPartialTick();
            Vec3 camOffset = camera.m_90583_();
            PortalEntity heroPortal = ClientPortalTravel.cinematicDoor();
            Particle heroEffect = heroPortal == null ? null
                    : ClientPortalVisuals.effect(heroPortal);
            // The procedural End portal has its own isolated draw. A PortalParticle is drawn
            // through the particle render type's begin and end calls around a Tesselator.
            if (heroEffect instanceof ProceduralEndPortalParticle ender) {
                // Draw the portal surface on its own into the subject target.
                ProceduralPortalRenderer.drawIsolated(ender, event.getPoseStack().m_85850_().m_252922_(), camOffset, pt);
            } else if (heroEffect instanceof PortalParticle legacy) {
                Tesselator tessellator = Tesselator.m_85913_();
                ParticleRenderType.f_107431_.m_6505_(tessellator.m_85915_(), client.m_91097_());
                legacy.m_5744_(tessellator.m_85915_(), camera, pt);
                ParticleRenderType.f_107431_.m_6294_(tessellator);
            }
            // Clear the subject depth so the player is drawn over the portal matte.
            RenderSystem.enableDepthTest(); RenderSystem.depthMask(true);
            RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
            // Keep the player lit at least at block light 11 so it stays visible in the matte.
            int visibilityLight = client.m_91290_().m_114394_(player, pt);
            // Example: packed light with block 4 and sky 15 becomes block 11, sky 15; block 13 is
            // left at 13.
            int blockLight = Math.max(11, LightTexture.m_109883_(visibilityLight));
            visibilityLight = LightTexture.m_109885_(blockLight, LightTexture.m_109894_(visibilityLight));
            // Interpolated player position minus camera position, because the pose stack is
            // camera-relative.
            client.m_91290_().m_114384_(player,
                    Mth.m_14139_(pt, player.f_19790_, player.m_20185_()) - camOffset.f_82479_,
                    Mth.m_14139_(pt, player.f_19791_, player.m_20186_()) - camOffset.f_82480_,
                    Mth.m_14139_(pt, player.f_19792_, player.m_20189_()) - camOffset.f_82481_,
                    player.m_146908_(), pt, poseStack, sources, visibilityLight);
            // Flushes the batched player geometry into subject before main is bound again.
            sources.m_109911_();
            drawing = false;
            main.m_83947_(true);
            // Keep a copy of the scene depth so it can be restored after the composite.
            sceneDepth.m_83945_(main);
            // The reveal amount follows the screen cue's strength for this partial tick.
            composite.m_110074_().m_108960_("Reveal").m_5985_(ClientPortalTravel.screenCue(pt).strength());
            // The post passes are full-screen quads, so depth testing and writing are turned off.
            RenderSystem.disableDepthTest(); RenderSystem.depthMask(false);
            chain.m_110023_(pt);
            main.m_83945_(sceneDepth);
        } catch (IOException | RuntimeException e) {
            // Latches failure so later frames skip straight to close() until reset().
            failed = true; close();
            LogUtils.getLogger().warn("Portal subject dissolve unavailable; using collision-constrained camera until reload", e);
        } finally {
            // Cleared here too, so an exception mid-draw cannot leave drawing true.
            drawing = false;
            main.m_83947_(true);
            modelView.m_85849_(); RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(projection, sorting);
            RenderSystem.setShader(() -> shader);
            RenderSystem.depthMask(mask); RenderSystem.depthFunc(depthFunc);
            if (depthTest) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
            if (cull) RenderSystem.enableCull(); else RenderSystem.disableCull();
            ProceduralPortalRenderer.restoreBlendState(previousBlend, blend, srcRgb,
                    dstRgb, srcAlpha, dstAlpha, eq, eqA);
        }
    }

    private static void close() {
        // Frees the chain and both targets; each null check allows calls when nothing was built.
        if (chain != null) chain.close(); if (subject != null) subject.m_83930_();
        if (sceneDepth != null) sceneDepth.m_83930_();
        chain = null; composite = null; subject = null; sceneDepth = null;
    }

    /**
     * Clearing failed lets the next frame try building the chain again.
     */
    public static void reset() { close(); failed = false; drawing = false; }
}
