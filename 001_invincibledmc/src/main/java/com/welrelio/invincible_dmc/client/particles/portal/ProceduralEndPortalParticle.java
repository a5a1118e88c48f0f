/*
 * Keeps the state one rift needs to animate: an age counter, previous and current position and
 * yaw, a random seed, a scale, and the ages at which the second cut and the close began. advance,
 * run once per client tick, shifts current values into previous ones, follows the bound portal's
 * open and closing flags, and ends an unbound rift once its close has run. The progress getters
 * turn age plus partial tick into 0..1 values for the renderer, and m_5744_ draws nothing.
 */
package com.welrelio.invincible_dmc.client.particles.portal;

import com.welrelio.invincible_dmc.entity.portal.PortalEntity;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The procedural End-portal rift. It is not in the particle engine: ProceduralPortalRenderer
 * tracks, advances and draws it. Priming runs the first cut across it, the second cut opens it,
 * and close shrinks it shut and removes it. Bound to a portal entity, it opens once that door is
 * open (an arrival door stays shut until OPEN_DESTINATION) and seals once that door closes.
 */
public final class ProceduralEndPortalParticle extends Particle {
    /** Ticks a cut takes to run across the rift. */
    private static final int CUT_TICKS = 6;
    /** Ticks from the second cut until fully open. */
    private static final int OPEN_TICKS = 14;
    private static final int CLOSE_TICKS = 10;

    /**
     * Random per rift, in [0, 100), exposed through seed().
     */
    private final float seed = ThreadLocalRandom.current().nextFloat() * 100.0F;
    private float yaw, yawO;
    private float scale = 1.0F;
    /** Ages of the second cut and of the close; -1 until they happen. */
    private int secondCutAge = -1, closeAge = -1;
    private PortalEntity portal;

    private ProceduralEndPortalParticle(ClientLevel level, Vec3 center, float yaw) {
        super(level, center.f_82479_, center.f_82480_, center.f_82481_);
        this.yaw = this.yawO = yaw;
    }

    /** A new rift at center, first cut running, tracked by the renderer. */
    public static ProceduralEndPortalParticle prime(ClientLevel level, Vec3 center, float yaw) {
        ProceduralEndPortalParticle portal = new ProceduralEndPortalParticle(level, center, yaw);
        // Registered with the renderer on creation, since the particle engine never holds it.
        ProceduralPortalRenderer.track(portal);
        return portal;
    }

    public void setPortalPosition(Vec3 center) {
        f_107212_ = center.f_82479_;
        f_107213_ = center.f_82480_;
        f_107214_ = center.f_82481_;
    }

    public void setPortalYaw(float value) {
        yaw = value;
    }

    /** Starts the second cut, which opens the rift; later calls change nothing. */
    public void secondCut() {
        if (secondCutAge < 0) secondCutAge = f_107224_;
    }

    /** Starts closing; the rift is removed once shut (a door's rift with its door). */
    public void close() {
        if (closeAge < 0) closeAge = f_107224_;
    }

    public boolean isClosing() {
        return closeAge >= 0;
    }

    /** Hands the rift to its door: placed at center with the door's yaw and scale. */
    public void bindPortal(PortalEntity entity, Vec3 center, float scale) {
        portal = entity;
        this.scale = scale;
        setPortalPosition(center);
        // yawO is left as it was, so yaw(partialTick) eases from the old yaw to the door's until
        // the next advance; advance itself never reads the door's yaw again.
        yaw = entity.m_146908_();
    }

    public ClientLevel world() {
        return f_107208_;
    }

    /** One client tick. */
    void advance() {
        // Previous values must be copied before anything changes, or the position and yaw
        // interpolation would jump.
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        yawO = yaw;
        f_107224_++;
        // A bound rift follows its door: isOpen starts the second cut and isClosing starts the
        // close, and each takes effect only once.
        if (portal != null && portal.isOpen()) secondCut();
        if (portal != null && portal.isClosing()) close();
        // Only an unbound rift is removed here, CLOSE_TICKS after close: with close at age 20,
        // removal comes on the tick the age reaches 30.
        if (closeAge >= 0 && portal == null && f_107224_ - closeAge >= CLOSE_TICKS) m_107274_();
    }

    public AABB renderBounds() {
        // The card reaches 6 blocks sideways and 3.2 up or down at scale 1; sparks fly a little farther.
        double side = 6.5 * scale, up = 3.5 * scale;
        return new AABB(f_107212_ - side, f_107213_ - up, f_107214_ - side, f_107212_ + side, f_107213_ + up, f_107214_ + side);
    }

    public Vec3 center(float partialTick) {
        return new Vec3(Mth.m_14139_(partialTick, f_107209_, f_107212_), Mth.m_14139_(partialTick, f_107210_, f_107213_),
                Mth.m_14139_(partialTick, f_107211_, f_107214_));
    }

    /** Seconds since priming. */
    public float time(float partialTick) {
        // Divides by 20 ticks per second, so age 30 with partial 0 reads 1.5 seconds.
        return (f_107224_ + partialTick) / 20.0F;
    }

    public float firstCutProgress(float partialTick) {
        return progress(0, CUT_TICKS, partialTick);
    }

    public float secondCutProgress(float partialTick) {
        return secondCutAge < 0 ? 0.0F : progress(secondCutAge, CUT_TICKS, partialTick);
    }

    /** Progress of the opening, 0 to 1, from the second cut. */
    public float opening(float partialTick) {
        return secondCutAge < 0 ? 0.0F : progress(secondCutAge, OPEN_TICKS, partialTick);
    }

    /** Above 0 from the moment close is called, 1 when shut. */
    public float closing(float partialTick) {
        // Counting from closeAge - 1 makes closing positive the moment close is called: with
        // CLOSE_TICKS 10 and partial 0 it reads 0.1 at once and 1 nine ticks later.
        return closeAge < 0 ? 0.0F : progress(closeAge - 1, CLOSE_TICKS, partialTick);
    }

    /** Aperture size, 0 to 1: the eased opening, shrinking while closing. */
    public float openAmount(float partialTick) {
        float opening = opening(partialTick);
        // Smoothstep of the opening, 3t² - 2t³: t 0.5 gives 0.5 and t 0.25 gives 0.15625, then
        // scaled by 1 minus closing, so a fully open rift shrinks to 0 as closing reaches 1.
        return opening * opening * (3.0F - 2.0F * opening) * (1.0F - closing(partialTick));
    }

    public float yaw(float partialTick) {
        return Mth.m_14189_(partialTick, yawO, yaw);
    }

    /** The door entity while it is a travel door: the cinematic draws it over geometry. */
    public PortalEntity cinematicEntity() {
        return portal != null && portal.isTravelPortal() && !portal.m_213877_() ? portal : null;
    }

    public float seed() {
        return seed;
    }

    public float scale() {
        return scale;
    }

    private float progress(int since, int ticks, float partialTick) {
        // Clamped to 0..1: with since 0 and CUT_TICKS 6, age 3 and partial 0.5 give 3.5 / 6 ≈
        // 0.58, and anything past 6 ticks stays 1.
        return Mth.m_14036_((f_107224_ - since + partialTick) / ticks, 0.0F, 1.0F);
    }

    /** Drawn by ProceduralPortalRenderer after post-processing, not by the particle engine. */
    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }
}
