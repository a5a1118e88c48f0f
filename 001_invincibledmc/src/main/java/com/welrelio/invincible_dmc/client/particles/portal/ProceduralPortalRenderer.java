/*
 * Keeps a list of procedural portal particles across client ticks and draws them later, after
 * post-processing, using camera state captured during level rendering. At the AFTER_PARTICLES
 * stage, render records the view, projection, camera, partial tick and level, and keeps the
 * portals that pass the frustum test. At AFTER_LEVEL, captureWorldDepth copies scene depth, but
 * only if render has already filled pendingLevel for the current level. renderAfterPost uses the
 * captured state once and then clears it. It draws the portals in shader passes, then cinematic
 * particles, then actors standing in front of doors, and finally restores the GL state it saved.
 * Level unload, logout and a null level reset all shared static state.
 */
package com.welrelio.invincible_dmc.client.particles.portal;

import com.welrelio.invincible_dmc.client.portal.ClientPortalTravel;
import com.welrelio.invincible_dmc.compat.oculus.OculusCompat;
import com.welrelio.invincible_dmc.entity.portal.PortalEntity;
import com.welrelio.invincible_dmc.entity.portal.PortalTravelPlacement;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.BlendMode;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

/** Tracks procedural portal particles and draws them after post-processing. */
@Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT)
public final class ProceduralPortalRenderer {
	/**
	 * Scene depth copied at AFTER_LEVEL; renderAfterPost draws nothing until it reports ready, and
	 * clear and invalidateResources close it.
	 */
	private static final PortalSceneDepth SCENE_DEPTH = new PortalSceneDepth();
	/**
	 * Fresh BlendMode that the deprecated restoreBlendState overload passes as the cached blend.
	 */
	private static final BlendMode VANILLA_BLEND = new BlendMode();
	/**
	 * Every particle given to track; tick prunes it and advances the survivors.
	 */
	private static final List<ProceduralEndPortalParticle> PORTALS = new ArrayList<>();
	/**
	 * Rebuilt at each AFTER_PARTICLES stage from PORTALS that pass the frustum test, then sorted
	 * far to near before drawing.
	 */
	private static final List<ProceduralEndPortalParticle> visible = new ArrayList<>();
	/**
	 * Filled each frame by ClientPortalVisuals; drawn after the portal passes through the standard
	 * particle render type.
	 */
	private static final List<PortalParticle> cinematicOriginals = new ArrayList<>();
	/**
	 * A set, so an actor linked to several doors is drawn once; it is emptied before and after
	 * each use.
	 */
	private static final Set<Entity> foregroundActors = new HashSet<>();
	// Actor models use their own buffer so they cannot flush the portal buffer.
	private static final BufferBuilder ACTOR_BUFFER = new BufferBuilder(64 * 4096);
	/**
	 * Shared by draw, drawSparks and drawFallback; each call begins, fills and uploads it before
	 * the next one begins.
	 */
	private static final BufferBuilder BUFFER = new BufferBuilder(2 * 4096);
	/**
	 * Frame state captured by render; a null pose means no draw is pending. pendingPartialTick is
	 * never cleared, but it is only read while the other fields are set.
	 */
	private static Matrix4f pendingPose;
	private static Matrix4f pendingProjection;
	private static ClientLevel pendingLevel;
	private static Vec3 pendingCamera;
	private static float pendingPartialTick;

	/**
	 * Holds only static members and event handlers, so it is never instantiated.
	 */
	private ProceduralPortalRenderer() {
	}

	/**
	 * Adds with no duplicate check, so a particle added twice is advanced twice per tick.
	 */
	static void track(ProceduralEndPortalParticle portal) {
		PORTALS.add(portal);
	}

	/**
	 * After this call, renderAfterPost returns early until the next AFTER_PARTICLES capture.
	 */
	static void invalidateView() {
		pendingPose = null;
		pendingProjection = null;
		pendingLevel = null;
		pendingCamera = null;
	}

	/**
	 * Frees the scene depth copy in addition to dropping the captured view.
	 */
	static void invalidateResources() {
		invalidateView();
		SCENE_DEPTH.close();
	}

	/**
	 * Full reset used when there is no client level, on logout and on client level unload; each
	 * tracked particle is passed to m_107274_ before the list is emptied.
	 */
	private static void clear() {
		PORTALS.forEach(Particle::m_107274_);
		PORTALS.clear();
		PortalAnimationEffects.clear();
		SCENE_DEPTH.close();
		visible.clear();
		cinematicOriginals.clear();
		foregroundActors.clear();
		invalidateView();
	}

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		// Runs once per tick, in the END phase only.
		if (event.phase != TickEvent.Phase.END) return;
		Minecraft minecraft = Minecraft.m_91087_();
		// With no client level there is nothing left to draw, so all state is dropped.
		if (minecraft.f_91073_ == null) {
			clear();
			return;
		}
		// Drops portals for which m_107276_ returns false or whose world is not the current client
		// level.
		PORTALS.removeIf(portal -> !portal.m_107276_() || portal.world() != minecraft.f_91073_);
		// Pruning above always runs, but effects and particle animation advance only while
		// m_91104_ returns false.
		if (!minecraft.m_91104_()) {
			PortalAnimationEffects.tick(minecraft.f_91073_);
			PORTALS.forEach(ProceduralEndPortalParticle::advance);
		}
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		clear();
	}

	@SubscribeEvent
	public static void unload(LevelEvent.Unload event) {
		if (event.getLevel() instanceof ClientLevel) clear();
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void captureWorldDepth(RenderLevelStageEvent event) {
		Minecraft minecraft = Minecraft.m_91087_();
		// Shadow passes are skipped so they cannot replace the depth captured for the main view.
		if (OculusCompat.isShadowPass()) return;
		// Depth is copied only when render filled pendingLevel earlier this frame for this level
		// and there is something to draw later.
		if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL && pendingLevel == minecraft.f_91073_
				&& !(visible.isEmpty() && cinematicOriginals.isEmpty()))
			SCENE_DEPTH.capture(minecraft.m_91385_());
	}

	/** Captures the camera state and the visible portals for the later post-process draw. */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void render(RenderLevelStageEvent event) {
		Minecraft minecraft = Minecraft.m_91087_();
		// Shadow passes are skipped so they do not overwrite the main camera capture.
		if (OculusCompat.isShadowPass()) return;
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

		// Resets state each frame, so a frame with nothing to draw leaves the view null and
		// renderAfterPost skips.
		invalidateView();
		visible.clear();
		cinematicOriginals.clear();
		ClientPortalVisuals.collectCinematicOriginals(cinematicOriginals);
		// Cinematic originals alone are enough to capture the view, even when no portals are
		// tracked.
		if ((PORTALS.isEmpty() && cinematicOriginals.isEmpty()) || minecraft.f_91073_ == null) return;
		// Copies the matrices so later changes to the pose stack or projection cannot alter the
		// captured values.
		pendingPose = new Matrix4f(event.getPoseStack().m_85850_().m_252922_());
		pendingProjection = new Matrix4f(event.getProjectionMatrix());
		pendingLevel = minecraft.f_91073_;
		pendingCamera = event.getCamera().m_90583_();
		pendingPartialTick = event.getPartialTick();

		// A portal is kept only if m_107276_ returns true, it belongs to the current level and its
		// renderBounds box passes the frustum test.
		for (ProceduralEndPortalParticle portal : PORTALS)
			if (portal.m_107276_() && portal.world() == minecraft.f_91073_ && event.getFrustum().m_113029_(portal.renderBounds()))
				visible.add(portal);
	}


	/** Draws the captured portals and their foreground actors after post-processing, then restores GL state. */
	public static void renderAfterPost() {
		Minecraft minecraft = Minecraft.m_91087_();
		// The captured values are read into locals and cleared right away, so each capture is
		// drawn at most once.
		Matrix4f view = pendingPose;
		Matrix4f worldProjection = pendingProjection;
		Vec3 camera = pendingCamera;
		float partialTick = pendingPartialTick;
		// Drops captures made for a level that has since been replaced.
		boolean current = pendingLevel != null && pendingLevel == minecraft.f_91073_;
		invalidateView();
		if (!current || view == null || worldProjection == null || camera == null
				|| (visible.isEmpty() && cinematicOriginals.isEmpty())) return;
		// Without the AFTER_LEVEL depth copy, portals could not be depth-tested against the scene.
		if (!SCENE_DEPTH.ready(minecraft.m_91385_())) return;
		// Sorts by the m_82557_ distance to the camera, largest first. For example, portals at 9
		// and 4 are drawn as 9 then 4, so nearer blended portals go over farther ones.
		visible.sort(Comparator.comparingDouble((ProceduralEndPortalParticle portal) -> portal.center(partialTick).m_82557_(camera)).reversed());

		// Everything from here to the viewport read is saved so the finally block can restore it
		// exactly.
		Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
		VertexSorting sorting = RenderSystem.getVertexSorting();
		ShaderInstance shader = RenderSystem.getShader();
		float[] color = RenderSystem.getShaderColor().clone();
		PoseStack modelView = RenderSystem.getModelViewStack();
		boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
		boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
		BlendMode cachedBlend = BlendMode.f_85499_;
		boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
		boolean srgb = GL11.glIsEnabled(GL30.GL_FRAMEBUFFER_SRGB);
		boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
		boolean stencil = GL11.glIsEnabled(GL11.GL_STENCIL_TEST);
		boolean polygonOffset = GL11.glIsEnabled(GL11.GL_POLYGON_OFFSET_FILL);
		boolean depthWrite = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
		int depthFunction = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
		int sourceRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
		int destinationRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
		int sourceAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
		int destinationAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
		int rgbEquation = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
		int alphaEquation = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
		int drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
		int readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
		int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
		int vertexArray = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
		int arrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
		// The viewport and mask buffers live on the MemoryStack, so the drawing try and its
		// finally sit inside this block and can read them before the stack pops.
		try (MemoryStack stack = MemoryStack.stackPush()) {
			IntBuffer viewport = stack.mallocInt(4);
			ByteBuffer mask = stack.malloc(4);
			GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
			GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, mask);
		// Pushed here and popped in finally, so the caller's model-view matrix survives.
		modelView.m_85836_();
		try {
			SCENE_DEPTH.bindColor(minecraft.m_91385_());
			// The model-view stack is reset below, and portalPose folds the captured view into
			// each portal's matrix instead.
			RenderSystem.setProjectionMatrix(worldProjection, VertexSorting.f_276450_);
			modelView.m_166856_();
			RenderSystem.applyModelViewMatrix();
			RenderSystem.setShaderColor(1, 1, 1, 1);
			RenderSystem.colorMask(true, true, true, true);
			GlStateManager._blendEquation(GL14.GL_FUNC_ADD);
			GL11.glDisable(GL30.GL_FRAMEBUFFER_SRGB);
			RenderSystem.disableScissor();
			GL11.glDisable(GL11.GL_STENCIL_TEST);
			RenderSystem.disablePolygonOffset();
			// Depth testing with LEQUAL and no depth writes lets portals be hidden by scene depth
			// without blocking one another. Cull is off so both faces draw.
			RenderSystem.enableDepthTest();
			RenderSystem.depthFunc(GL11.GL_LEQUAL);
			RenderSystem.depthMask(false);
			RenderSystem.disableCull();
			RenderSystem.enableBlend();

			// With both custom shaders present, two passes run: every portal's dark layer is drawn
			// before any energy layer. Otherwise one fallback pass runs.
			boolean custom = PortalShaders.dark() != null && PortalShaders.energy() != null;
			for (int pass = 0; pass < (custom ? 2 : 1); pass++) {
				ShaderInstance effect = pass == 0 ? PortalShaders.dark() : PortalShaders.energy();
				for (ProceduralEndPortalParticle portal : visible) {
					// Portals tied to a cinematic entity ignore scene depth and draw on top.
					if (portal.cinematicEntity() != null) RenderSystem.disableDepthTest(); else RenderSystem.enableDepthTest();
					if (custom) draw(portal, view, camera, partialTick, effect); else drawFallback(portal, view, camera, partialTick);
				}
			}
			// Sparks form a third pass that needs the custom shaders and the sparks shader.
			if (custom && PortalShaders.sparks() != null) {
				for (ProceduralEndPortalParticle portal : visible) {
					if (portal.cinematicEntity() != null) RenderSystem.disableDepthTest(); else RenderSystem.enableDepthTest();
					drawSparks(portal, view, camera, partialTick);
				}
			}
			// Blend state is put back before the particle render type sets up its own.
			restoreBlendState(cachedBlend, blend, sourceRgb, destinationRgb, sourceAlpha, destinationAlpha, rgbEquation, alphaEquation);
			if (!cinematicOriginals.isEmpty()) {
				// Cinematic particles are drawn with the captured view on the model-view stack,
				// depth testing off and culling off. The stack is reset to match the portal passes
				// afterwards.
				modelView.m_252931_(view);
				RenderSystem.applyModelViewMatrix();
				minecraft.f_91063_.m_109154_().m_109896_();
				Tesselator tess = Tesselator.m_85913_();
				ParticleRenderType type = ParticleRenderType.f_107431_;
				type.m_6505_(tess.m_85915_(), minecraft.m_91097_());
				RenderSystem.disableDepthTest();
				RenderSystem.depthMask(false);
				RenderSystem.disableCull();
				for (PortalParticle portal : cinematicOriginals) portal.renderDirect(tess.m_85915_(), minecraft.f_91063_.m_109153_(), partialTick);
				type.m_6294_(tess);
				minecraft.f_91063_.m_109154_().m_109891_();
				modelView.m_166856_();
				RenderSystem.applyModelViewMatrix();
			}
			// Collect every actor in front of a door before the first actor is drawn.
			foregroundActors.clear();
			// Actors are gathered from portals and cinematic particles alike; the set removes
			// duplicates.
			for (ProceduralEndPortalParticle portal : visible) collectForegroundActor(portal.cinematicEntity(), camera);
			for (PortalParticle portal : cinematicOriginals) collectForegroundActor(portal.cinematicEntity(), camera);
			if (!foregroundActors.isEmpty()) {
				// Actors are redrawn over the portal against a cleared depth buffer.
				RenderSystem.enableDepthTest();
				RenderSystem.depthMask(true);
				// Clearing depth lets the actors draw over the portal whatever the scene depth
				// was, while still depth-testing against each other.
				RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
				minecraft.f_91063_.m_109154_().m_109896_();
				PoseStack poses = new PoseStack();
				poses.m_252931_(view);
				MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(ACTOR_BUFFER);
				for (Entity actor : foregroundActors) {
					EntityRenderDispatcher dispatcher = minecraft.m_91290_();
					int light = dispatcher.m_114394_(actor, partialTick);
					// The component read by m_109883_ is raised to at least 11, and the m_109894_
					// component is kept. For example, 4 becomes 11 and 13 stays 13.
					light = LightTexture.m_109885_(Math.max(11, LightTexture.m_109883_(light)), LightTexture.m_109894_(light));
					// Positions are interpolated by partialTick and then made relative to the
					// camera, the same as portalPose does for portal centers.
					dispatcher.m_114384_(actor,
							Mth.m_14139_(partialTick, actor.f_19790_, actor.m_20185_()) - camera.f_82479_,
							Mth.m_14139_(partialTick, actor.f_19791_, actor.m_20186_()) - camera.f_82480_,
							Mth.m_14139_(partialTick, actor.f_19792_, actor.m_20189_()) - camera.f_82481_,
							actor.m_146908_(), partialTick, poses, buffers, light);
				}
				// Flushes only the actor buffer, leaving the portal buffer untouched.
				buffers.m_109911_();
				minecraft.f_91063_.m_109154_().m_109891_();
				foregroundActors.clear();
			}
		} finally {
			// Emptied again in case an exception left actors in the set.
			foregroundActors.clear();
			SCENE_DEPTH.detachColor();
			modelView.m_85849_();
			RenderSystem.applyModelViewMatrix();
			RenderSystem.setProjectionMatrix(projection, sorting);
			RenderSystem.setShaderColor(color[0], color[1], color[2], color[3]);
			RenderSystem.setShader(() -> shader);
			GlStateManager._glUseProgram(program);
			// Buffer uploader state is reset before the saved vertex array and array buffer are
			// rebound, so the two stay consistent.
			BufferUploader.m_231208_();
			GlStateManager._glBindVertexArray(vertexArray);
			GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, arrayBuffer);
			RenderSystem.depthMask(depthWrite);
			RenderSystem.depthFunc(depthFunction);
			// Each saved byte is nonzero when that channel was writable.
			RenderSystem.colorMask(mask.get(0) != 0, mask.get(1) != 0, mask.get(2) != 0, mask.get(3) != 0);
			restoreBlendState(cachedBlend, blend, sourceRgb, destinationRgb, sourceAlpha, destinationAlpha, rgbEquation, alphaEquation);
			if (depth) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
			if (cull) RenderSystem.enableCull(); else RenderSystem.disableCull();
			if (srgb) GL11.glEnable(GL30.GL_FRAMEBUFFER_SRGB); else GL11.glDisable(GL30.GL_FRAMEBUFFER_SRGB);
			if (scissor) GlStateManager._enableScissorTest(); else GlStateManager._disableScissorTest();
			if (stencil) GL11.glEnable(GL11.GL_STENCIL_TEST); else GL11.glDisable(GL11.GL_STENCIL_TEST);
			if (polygonOffset) RenderSystem.enablePolygonOffset(); else RenderSystem.disablePolygonOffset();
			GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
			GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
			RenderSystem.viewport(viewport.get(0), viewport.get(1), viewport.get(2), viewport.get(3));
		}
		}
	}

	/**
	 * Adds the actor linked to a door when it is visible and on the camera's side of the door
	 * plane. A null door or actor, a hidden actor, or actor f_91074_ while m_90594_ is false all
	 * skip it.
	 */
	private static void collectForegroundActor(PortalEntity door, Vec3 camera) {
		if (door == null) return;
		Entity actor = ClientPortalTravel.actorForPortal(door);
		if (actor == null || ClientPortalTravel.hidden(actor) || actor == Minecraft.m_91087_().f_91074_
				&& !Minecraft.m_91087_().f_91063_.m_109153_().m_90594_()) return;
		Vec3 normal = PortalTravelPlacement.forward(door.m_146908_());
		// The product of the two dot products is 0 or more when both points are on the same side
		// or either is on the plane. For example, with normal (0,0,1), an actor at z 2 and a
		// camera at z 5 give 10, so the actor is added; a camera at z -3 gives -6, so it is not.
		if (actor.m_20182_().m_82546_(door.m_20182_()).m_82526_(normal) * camera.m_82546_(door.m_20182_()).m_82526_(normal) >= 0)
			foregroundActors.add(actor);
	}


	/**
	 * Puts back separate blend factors, equations and the enable flag, then writes cachedBlend
	 * into BlendMode.f_85499_ so the value read before drawing is in place again.
	 */
	public static void restoreBlendState(BlendMode cachedBlend, boolean enabled, int sourceRgb, int destinationRgb,
			int sourceAlpha, int destinationAlpha, int rgbEquation, int alphaEquation) {
		GlStateManager._blendFuncSeparate(sourceRgb, destinationRgb, sourceAlpha, destinationAlpha);
		GL20.glBlendEquationSeparate(rgbEquation, alphaEquation);
		if (enabled) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
		BlendMode.f_85499_ = cachedBlend;
	}

	/** Restores the blend state using a default blend mode. */
	@Deprecated
	public static void restoreBlendState(boolean enabled, int sourceRgb, int destinationRgb,
			int sourceAlpha, int destinationAlpha, int rgbEquation, int alphaEquation) {
		// Uses VANILLA_BLEND as the cached blend mode.
		restoreBlendState(VANILLA_BLEND, enabled, sourceRgb, destinationRgb, sourceAlpha,
				destinationAlpha, rgbEquation, alphaEquation);
	}

	/** Draws a single portal outside the post-process pass. */
	public static void drawIsolated(ProceduralEndPortalParticle portal, Matrix4f view, Vec3 camera, float partialTick) {
		// Only BlendMode.f_85499_ is put back. The enabled blend, default blend function and
		// disabled cull stay in effect for the caller.
		BlendMode cachedBlend = BlendMode.f_85499_;
		try {
			RenderSystem.enableBlend();
			RenderSystem.defaultBlendFunc();
			RenderSystem.disableCull();
			if (PortalShaders.dark() != null && PortalShaders.energy() != null) {
				draw(portal, view, camera, partialTick, PortalShaders.dark());
				draw(portal, view, camera, partialTick, PortalShaders.energy());
			} else {
				drawFallback(portal, view, camera, partialTick);
			}
		} finally {
			BlendMode.f_85499_ = cachedBlend;
		}
	}

	/**
	 * Sets the portal uniforms on the given shader. EnergyPass is 0 for the dark shader and 1
	 * otherwise, and 4 for the rim strip. It then draws a 3x3 local card whose UVs equal its
	 * corner positions.
	 */
	private static void draw(ProceduralEndPortalParticle portal, Matrix4f view, Vec3 camera, float partialTick, ShaderInstance shader) {
		shader.m_173356_("EnergyPass").m_5985_(shader == PortalShaders.dark() ? 0 : 1);
		shader.m_173356_("PortalParams").m_5805_(portal.time(partialTick), portal.openAmount(partialTick), portal.opening(partialTick), portal.closing(partialTick));
		shader.m_173356_("PortalSeed").m_5985_(portal.seed());
		shader.m_173356_("CutProgress").m_7971_(portal.firstCutProgress(partialTick), portal.secondCutProgress(partialTick));
		RenderSystem.setShader(() -> shader);
		BUFFER.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
		Matrix4f pose = portalPose(portal, view, camera, partialTick);
		float openAmount = portal.openAmount(partialTick);
		double yaw = Math.toRadians(-portal.yaw(partialTick));
		// Lifts the center by the same amount portalPose adds, so view angles are measured from
		// the raised opening.
		Vec3 portalCenter = portal.center(partialTick).m_82520_(0.0D, 0.3075F * openAmount * portal.scale(), 0.0D);
		Vec3 fromPortal = camera.m_82546_(portalCenter);
		// Projects the camera offset onto the portal normal rotated by yaw; side is +1 when the
		// camera is in front or on the plane.
		float side = fromPortal.f_82479_ * Math.sin(yaw) + fromPortal.f_82481_ * Math.cos(yaw) >= 0 ? 1 : -1;
		float localX = (float) (fromPortal.f_82479_ * Math.cos(yaw) - fromPortal.f_82481_ * Math.sin(yaw));
		float localZ = (float) Math.abs(fromPortal.f_82479_ * Math.sin(yaw) + fromPortal.f_82481_ * Math.cos(yaw));
		float depth = Math.max(localZ, 1F);
		// localX and the height are divided by a depth of at least 1 and clamped to [-2, 2]. For
		// example, localX 3 with localZ 0.5 gives 3/1, clamped to 2; localX 1 with localZ 4 gives
		// 0.25.
		shader.m_173356_("PortalView").m_7971_(
				Math.max(-2F, Math.min(2F, localX / depth)),
				Math.max(-2F, Math.min(2F, (float) fromPortal.f_82480_ / depth)));
		// Push the card slightly off its plane toward the camera's side.
		float offset = side * openAmount * 0.018F;
		BUFFER.m_252986_(pose, -1.5F, -1.5F, offset).m_7421_(-1.5F, -1.5F).m_5752_();
		BUFFER.m_252986_(pose, 1.5F, -1.5F, offset).m_7421_(1.5F, -1.5F).m_5752_();
		BUFFER.m_252986_(pose, 1.5F, 1.5F, offset).m_7421_(1.5F, 1.5F).m_5752_();
		BUFFER.m_252986_(pose, -1.5F, 1.5F, offset).m_7421_(-1.5F, 1.5F).m_5752_();
		BufferUploader.m_231202_(BUFFER.m_231175_());

		// The rim is drawn only by the energy shader and only once openAmount exceeds 0.015.
		if (openAmount > 0.015F && shader == PortalShaders.energy()) {
			shader.m_173356_("EnergyPass").m_5985_(4);
			BUFFER.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
			// Each step adds one quad between contour points i and i+1, from the back edge (j 0)
			// to the front edge (j 1). rimVertex wraps the index, so the last quad closes the
			// loop.
			for (int i = 0; i < CONTOUR_STEPS; i++) {
				rimVertex(pose, i, 0, openAmount);
				rimVertex(pose, i + 1, 0, openAmount);
				rimVertex(pose, i + 1, 1, openAmount);
				rimVertex(pose, i, 1, openAmount);
			}
			BufferUploader.m_231202_(BUFFER.m_231175_());
		}
	}

	/** Closed portal silhouette contour in the portal's local space. */
	private static final float[][] OUTLINE = {
			{0.03077F, 1.06452F},{0.07692F, 0.84516F},{0.15385F, 0.62581F},{0.12769F, 0.51935F},{0.22615F, 0.54194F},{0.32615F, 0.59032F},{0.31538F, 0.44839F},{0.38308F, 0.32581F},{0.52615F, 0.21613F},
			{0.66154F, 0.11613F},{0.96923F, 0.00645F},{0.75538F, -0.09677F},{0.61231F, -0.17419F},{0.48615F, -0.27742F},{0.34154F, -0.35806F},{0.37077F, -0.41935F},{0.24462F, -0.52903F},{0.16154F, -0.73548F},
			{0.04923F, -0.85161F},{-0.04462F, -0.82258F},{-0.15231F, -0.70645F},{-0.24154F, -0.65484F},{-0.32308F, -0.46774F},{-0.45692F, -0.37097F},{-0.55077F, -0.30645F},{-0.65077F, -0.17419F},{-0.95077F, -0.09355F},
			{-0.76769F, 0.01613F},{-0.66462F, 0.11935F},{-0.60769F, 0.21290F},{-0.46615F, 0.24516F},{-0.35385F, 0.35806F},{-0.27231F, 0.44516F},{-0.31385F, 0.58387F},{-0.18308F, 0.51290F},{-0.10615F, 0.57419F},
			{-0.13231F, 0.64194F},{-0.04154F, 0.81935F}};
	/**
	 * With 38 outline points this gives 152 contour points, 4 per segment.
	 */
	private static final int CONTOUR_STEPS = OUTLINE.length * 4;
	/**
	 * Must come after OUTLINE and CONTOUR_STEPS, because static initializers run in source order
	 * and createContour reads both.
	 */
	private static final float[][] CONTOUR = createContour();

	/**
	 * Splits each outline segment linearly at t 0, 0.25, 0.5 and 0.75, with the last segment
	 * wrapping to the first point. For example, i 5 gives OUTLINE[1] to OUTLINE[2] at t 0.25.
	 */
	private static float[][] createContour() {
		float[][] points = new float[CONTOUR_STEPS][2];
		for (int i = 0; i < CONTOUR_STEPS; i++) {
			float[] a = OUTLINE[i / 4];
			float[] b = OUTLINE[(i / 4 + 1) % OUTLINE.length];
			float t = (i % 4) / 4F;
			points[i][0] = a[0] + (b[0] - a[0]) * t;
			points[i][1] = a[1] + (b[1] - a[1]) * t;
		}
		return points;
	}

	private static void rimVertex(Matrix4f pose, int i, int j, float openAmount) {
		// Points are scaled by openAmount, so a closed portal collapses the rim to the center. The
		// strip's depth is plus or minus 0.018 times openAmount, and U runs from 0 to exactly 1 at
		// the wrapped final vertex.
		float[] p = CONTOUR[i % CONTOUR_STEPS];
		BUFFER.m_252986_(pose, p[0] * openAmount, p[1] * openAmount, openAmount * (j == 0 ? -0.018F : 0.018F))
				.m_7421_(i / (float) CONTOUR_STEPS, j).m_5752_();
	}

	/**
	 * Builds a matrix that translates to the camera-relative center, raised by 0.3075 times open
	 * times scale, rotates by minus yaw, and scales. At open 0 the card is 3.4 by 1.78; at open 1
	 * it is 4.0 by 2.14, both times scale, while depth is scaled only by scale.
	 */
	private static Matrix4f portalPose(ProceduralEndPortalParticle portal, Matrix4f view, Vec3 camera, float partialTick) {
		float open = portal.openAmount(partialTick);
		float scale = portal.scale();
		Vec3 center = portal.center(partialTick).m_82546_(camera);
		// The aperture widens and heightens as the portal opens.
		float width = 3.4F + 0.6F * open;
		float height = 1.78F + 0.36F * open;
		// Lift the card by the vertical center offset of the opening.
		return new Matrix4f(view).translate((float) center.f_82479_,
				(float) center.f_82480_ + 0.3075F * open * scale,
				(float) center.f_82481_)
				.rotateY((float) Math.toRadians(-portal.yaw(partialTick)))
				.scale(width * scale, height * scale, scale);
	}

	private static void drawSparks(ProceduralEndPortalParticle portal, Matrix4f view, Vec3 camera, float partialTick) {
		ShaderInstance shader = PortalShaders.sparks();
		float time = portal.time(partialTick);
		float open = portal.openAmount(partialTick);
		float closing = portal.closing(partialTick);
		// eventAmount is 1 while closing and otherwise ramps with opening. For example, open 0.1
		// gives 0.4.
		float eventAmount = closing > 0 ? 1 : Math.min(1, open * 4);
		shader.m_173356_("PortalParams").m_5805_(time, eventAmount, portal.opening(partialTick), closing);
		shader.m_173356_("PortalSeed").m_5985_(portal.seed());
		RenderSystem.setShader(() -> shader);
		Matrix4f pose = portalPose(portal, view, camera, partialTick);
		Vector3f p = new Vector3f();
		BUFFER.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
		// burst is 0 while opening is at or below 0.72, peaks at 0.86 and is back to 0 at 1.
		float burst = (float) Math.sin(Math.PI * Math.max(0, Math.min(1, (portal.opening(partialTick) - 0.72F) / 0.28F)));
		// Draws 80 sparks. Each one loops its life through [0, 1), starts at a hashed contour
		// point and moves outward, with quadratic travel growing as burst rises.
		for (int i = 0; i < 80; i++) {
			float seed = i * 17.13F + portal.seed();
			float life = (time * (0.32F + hash(seed) * 0.35F) + hash(seed + 3)) % 1;
			double base = hash(seed + 7) * Math.PI * 2;
			// base covers [0, 2π), so this maps it to a contour index; the modulo guards the upper
			// edge.
			float[] contour = CONTOUR[(int) (base / (Math.PI * 2) * CONTOUR_STEPS) % CONTOUR_STEPS];
			float x = contour[0] * open;
			float y = contour[1] * open;
			float travel = 1 + life * life * (0.48F + burst * 0.4F);
			// The spark center goes through the full pose into view space. The quad is then offset
			// in view x and y only, so it always faces the camera.
			pose.transformPosition(x * travel, y * travel + life * 0.06F, (hash(seed + 19) - 0.5F) * life * 2.6F, p);
			// alpha is 0 at the start and end of each life, so sparks grow and shrink to nothing.
			float alpha = (float) Math.sin(life * Math.PI);
			float size = (0.023F + hash(seed + 23) * 0.043F) * portal.scale() * alpha;
			float angle = seed + time * 0.3F;
			float rightX = (float) Math.cos(angle) * size;
			float rightY = (float) Math.sin(angle) * size;
			float upX = -rightY * 1.8F;
			float upY = rightX * 1.8F;
			// Every fifth spark shifts its U range by 4.
			float row = i % 5 == 0 ? 4 : 0;
			sparkVertex(p, -rightX - upX, -rightY - upY, -1 + row, -1);
			sparkVertex(p, rightX - upX, rightY - upY, 1 + row, -1);
			sparkVertex(p, rightX + upX, rightY + upY, 1 + row, 1);
			sparkVertex(p, -rightX + upX, -rightY + upY, -1 + row, 1);
		}
		BufferUploader.m_231202_(BUFFER.m_231175_());
	}

	/**
	 * Returns the fractional part, always in [0, 1); floor keeps it non-negative, so -2.3 gives
	 * 0.7.
	 */
	private static float hash(float value) {
		double n = Math.sin(value * 12.9898D) * 43758.5453D;
		return (float) (n - Math.floor(n));
	}

	private static void sparkVertex(Vector3f center, float x, float y, float u, float v) {
		BUFFER.m_5483_(center.x + x, center.y + y, center.z).m_7421_(u, v).m_5752_();
	}

	/**
	 * Used when either custom shader is missing. Each contour segment adds a triangle from the
	 * center, written as a quad that repeats the center, and a rim band that pulses outward by
	 * 0.99 to 1.05 times.
	 */
	private static void drawFallback(ProceduralEndPortalParticle portal, Matrix4f view, Vec3 camera, float partialTick) {
		RenderSystem.setShader(GameRenderer::m_172811_);
		RenderSystem.defaultBlendFunc();
		// Alpha writes are off while drawing, and the mask is reset to all true afterwards;
		// renderAfterPost's finally then restores the saved mask.
		RenderSystem.colorMask(true, true, true, false);
		Matrix4f pose = portalPose(portal, view, camera, partialTick);
		float amount = portal.openAmount(partialTick);
		BUFFER.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
		for (int i = 0; i < CONTOUR_STEPS; i++) {
			float[] first = CONTOUR[i];
			float[] second = CONTOUR[(i + 1) % CONTOUR_STEPS];
			float ax = first[0] * amount;
			float ay = first[1] * amount;
			float bx = second[0] * amount;
			float by = second[1] * amount;
			BUFFER.m_252986_(pose, 0, 0, 0).m_6122_(3, 1, 12, 245).m_5752_();
			BUFFER.m_252986_(pose, ax, ay, 0).m_6122_(8, 1, 22, 245).m_5752_();
			BUFFER.m_252986_(pose, bx, by, 0).m_6122_(8, 1, 22, 245).m_5752_();
			BUFFER.m_252986_(pose, 0, 0, 0).m_6122_(3, 1, 12, 245).m_5752_();
			float pulse = 1.02F + 0.03F * (float) Math.sin(i * 2.1F + portal.time(partialTick) * 12);
			BUFFER.m_252986_(pose, ax, ay, 0).m_6122_(170, 190, 255, 230).m_5752_();
			BUFFER.m_252986_(pose, bx, by, 0).m_6122_(170, 190, 255, 230).m_5752_();
			BUFFER.m_252986_(pose, bx * pulse, by * pulse, 0).m_6122_(80, 30, 230, 0).m_5752_();
			BUFFER.m_252986_(pose, ax * pulse, ay * pulse, 0).m_6122_(80, 30, 230, 0).m_5752_();
		}
		BufferUploader.m_231202_(BUFFER.m_231175_());
		RenderSystem.colorMask(true, true, true, true);
	}

}
