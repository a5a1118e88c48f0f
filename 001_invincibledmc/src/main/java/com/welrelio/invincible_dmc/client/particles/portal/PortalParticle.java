/*
 * Ties one particle to one PortalEntity: each tick copies the entity's position, raised by
 * VISUAL_Y_OFFSET, into the particle, and removes the particle once the entity is removed. Drawing
 * happens in renderDirect, which code outside the particle engine can call; the engine's own
 * render call skips it while cinematicEntity is non-null unless PortalTravelOcclusion reports it
 * is drawing. The card's width scales with the entity's getScale, and its facing comes from
 * m_146908_ through PortalTravelPlacement.forward. The Provider only passes its sprite set to
 * ClientPortalVisuals and creates no particle.
 */
package com.welrelio.invincible_dmc.client.particles.portal;

import com.welrelio.invincible_dmc.client.portal.PortalTravelOcclusion;
import com.welrelio.invincible_dmc.entity.portal.PortalEntity;
import com.welrelio.invincible_dmc.entity.portal.PortalPlacement;
import com.welrelio.invincible_dmc.entity.portal.PortalTravelPlacement;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The ORIGINAL-style door: a sprite-sequence portal looping its frames on a card at the door's
 * visual center, facing the door's yaw. It lives as long as its portal entity and follows it.
 * While the door is a travel door the cinematic draws it (ProceduralPortalRenderer after
 * post-processing, or PortalTravelOcclusion's matte), so the particle engine's pass skips it.
 */
public final class PortalParticle extends Particle {
    private static final float SIZE = 4.0F;
    /** Ticks one run through the frames takes. */
    private static final int LOOP_TICKS = 40;
    private static final int FULL_BRIGHT = 0xF000F0;

    private final PortalEntity entity;
    private final SpriteSet sprites;

    private PortalParticle(PortalEntity entity, SpriteSet sprites) {
        super((ClientLevel) entity.m_9236_(), entity.m_20185_(), entity.m_20186_() + PortalPlacement.VISUAL_Y_OFFSET, entity.m_20189_());
        this.entity = entity;
        this.sprites = sprites;
        // Effectively no age limit, so only the entity's removal in m_5989_ ends the particle.
        this.f_107225_ = Integer.MAX_VALUE;
    }

    public static PortalParticle owned(PortalEntity entity, SpriteSet sprites) {
        return new PortalParticle(entity, sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Returns before copying the position, so a removed entity's coordinates are never taken.
        if (entity.m_213877_()) {
            m_107274_();
            return;
        }
        // Written every tick so the interpolation in renderDirect follows a moving door.
        f_107212_ = entity.m_20185_();
        f_107213_ = entity.m_20186_() + PortalPlacement.VISUAL_Y_OFFSET;
        f_107214_ = entity.m_20189_();
    }

    /** The door entity while it is a travel door, which the cinematic draws. */
    public PortalEntity cinematicEntity() {
        return entity.isTravelPortal() && !entity.m_213877_() ? entity : null;
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
        // A travel door is drawn here only while PortalTravelOcclusion.drawing() is true; any
        // other door is always drawn.
        if (cinematicEntity() != null && !PortalTravelOcclusion.drawing()) return;
        renderDirect(consumer, camera, partialTick);
    }

    /** Draws the card whoever asks, cinematic or not. */
    public void renderDirect(VertexConsumer consumer, Camera camera, float partialTick) {
        // Age modulo LOOP_TICKS loops the frames: age 85 gives position 5 of 39, and the count
        // restarts every 40 ticks.
        TextureAtlasSprite sprite = sprites.m_5819_(f_107224_ % LOOP_TICKS, LOOP_TICKS - 1);
        Vec3 cameraPosition = camera.m_90583_();
        Vec3 center = new Vec3(Mth.m_14139_(partialTick, f_107209_, f_107212_) - cameraPosition.f_82479_,
                Mth.m_14139_(partialTick, f_107210_, f_107213_) - cameraPosition.f_82480_,
                Mth.m_14139_(partialTick, f_107211_, f_107214_) - cameraPosition.f_82481_);
        Vec3 facing = PortalTravelPlacement.forward(entity.m_146908_());
        // Horizontal perpendicular to the facing, (z, 0, -x), scaled to half the card.
        float half = SIZE * entity.getScale() * 0.5F;
        // Example: a facing of (0, 0, 1) at scale 1 gives half = 4 * 1 * 0.5 = 2 and right = (2,
        // 0, 0).
        Vec3 right = new Vec3(facing.f_82481_, 0.0, -facing.f_82479_).m_82490_(half);
        float[] side = {-1, -1, 1, 1}, up = {-1, 1, 1, -1};
        float[] u = {sprite.m_118410_(), sprite.m_118410_(), sprite.m_118409_(), sprite.m_118409_()};
        float[] v = {sprite.m_118412_(), sprite.m_118411_(), sprite.m_118411_(), sprite.m_118412_()};
        for (int i = 0; i < 4; i++) {
            // Offset sideways by plus or minus right and vertically by plus or minus half, so at
            // scale 1 the card is 4 by 4 blocks and its vertical edges stay upright whatever the
            // yaw.
            Vec3 corner = center.m_82549_(right.m_82490_(side[i])).m_82520_(0.0, up[i] * half, 0.0);
            consumer.m_5483_(corner.f_82479_, corner.f_82480_, corner.f_82481_).m_7421_(u[i], v[i])
                    .m_85950_(1.0F, 1.0F, 1.0F, 1.0F).m_85969_(FULL_BRIGHT).m_5752_();
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /** The portal type spawns nothing itself: its sprites go to ClientPortalVisuals, which builds the ORIGINAL doors. */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        public Provider(SpriteSet sprites) {
            ClientPortalVisuals.bindSprites(sprites);
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            // Returning null means spawning this type creates nothing; doors come only from owned.
            return null;
        }
    }
}
