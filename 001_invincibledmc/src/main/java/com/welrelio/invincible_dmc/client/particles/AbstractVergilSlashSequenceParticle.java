/*
 * Subclasses supply position, rotation, size, playback speed, frame count and sprite set; the
 * constructor turns speed and frame count into a lifetime. Each render picks the frame from age
 * plus partial tick, and the current SlashParticleRenderProfile supplies light, colours and
 * per-layer alpha, so a profile change alters live particles. Every quad is a flat square rotated
 * by the stored quaternion and placed relative to the camera.
 */
package com.welrelio.invincible_dmc.client.particles;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A flat slash quad turned by a fixed rotation that plays its sprite frames once and is then
 * removed. The centre layer 0 is stacked with fainter side layers in front of and behind it, and
 * a larger halo is drawn first when the render profile enables it.
 */
@OnlyIn(Dist.CLIENT)
public abstract class AbstractVergilSlashSequenceParticle extends Particle {
    /** Layers run from -SIDE_LAYERS to SIDE_LAYERS; 0 is the centre. */
    private static final int SIDE_LAYERS = 2;
    /** Gap between neighbouring layers along the quad normal, as a fraction of the size. */
    private static final float LAYER_SPACING = 0.01F;
    /**
     * Halo width relative to the core: a size of 2 gives a 2.5-wide halo, drawn at depth 0.
     */
    private static final float HALO_SCALE = 1.25F;

    private final Quaternionf rotation;
    private final float size;
    private final float playbackSpeed;
    private final int frameCount;
    private final SpriteSet sprites;

    protected AbstractVergilSlashSequenceParticle(ClientLevel level, double x, double y, double z,
                                                  Quaternionf rotation, float size, float playbackSpeed,
                                                  int frameCount, SpriteSet sprites) {
        super(level, x, y, z);
        // Copied so a caller reusing its quaternion cannot turn a live particle.
        this.rotation = new Quaternionf(rotation);
        this.size = size;
        this.playbackSpeed = playbackSpeed;
        this.frameCount = frameCount;
        this.sprites = sprites;
        // playbackSpeed is in frames per tick, so 22 frames at 1.5 last 15 ticks.
        this.f_107225_ = (int) Math.ceil(frameCount / playbackSpeed);
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
        // The slash is light, not geometry: it casts no shadow.
        if (OculusParticleCompat.isRenderingShadowPass()) return;
        SlashParticleRenderProfile.Profile profile = SlashParticleRenderProfile.current();
        // Frame from age plus partial tick times speed, capped at the last frame: 22 frames at
        // 1.5, age 10 and partial 0.4 give (int) 15.6 = 15, while age 14 and partial 0.9 give 22,
        // which is clamped to 21.
        int frame = Math.min(frameCount - 1, (int) ((f_107224_ + partialTick) * playbackSpeed));
        TextureAtlasSprite sprite = sprites.m_5819_(frame, frameCount - 1);
        Vec3 cameraPosition = camera.m_90583_();
        // Position is interpolated between the previous and current tick and then made relative to
        // the camera, as all vertices are emitted around the camera.
        float x = (float) (Mth.m_14139_(partialTick, f_107209_, f_107212_) - cameraPosition.f_82479_);
        float y = (float) (Mth.m_14139_(partialTick, f_107210_, f_107213_) - cameraPosition.f_82480_);
        float z = (float) (Mth.m_14139_(partialTick, f_107211_, f_107214_) - cameraPosition.f_82481_);
        int light = profile.packedLight();
        // The halo is submitted before the core layers.
        if (profile.haloEnabled()) {
            quad(consumer, sprite, x, y, z, size * HALO_SCALE, 0.0F,
                    profile.haloRed(), profile.haloGreen(), profile.haloBlue(), profile.haloAlpha(), light);
        }
        // Five layers, -2 to 2: with size 2 their depths are -0.04, -0.02, 0, 0.02 and 0.04, and
        // each core alpha is scaled by the profile's layerAlpha for that layer.
        for (int layer = -SIDE_LAYERS; layer <= SIDE_LAYERS; layer++) {
            quad(consumer, sprite, x, y, z, size, layer * LAYER_SPACING * size,
                    profile.coreRed(), profile.coreGreen(), profile.coreBlue(),
                    profile.coreAlpha() * profile.layerAlpha(layer), light);
        }
    }

    /** One square of the given width centred on (x, y, z), pushed depth along its rotated normal. */
    private void quad(VertexConsumer consumer, TextureAtlasSprite sprite, float x, float y, float z,
                      float width, float depth, float red, float green, float blue, float alpha, int light) {
        float half = width * 0.5F;
        // Corners run (-,-), (-,+), (+,+), (+,-) before rotation, and the u and v arrays list the
        // matching sprite coordinates in the same order, so index i must agree across all four
        // arrays.
        float[] cornerX = {-half, -half, half, half};
        float[] cornerY = {-half, half, half, -half};
        float[] u = {sprite.m_118410_(), sprite.m_118410_(), sprite.m_118409_(), sprite.m_118409_()};
        float[] v = {sprite.m_118412_(), sprite.m_118411_(), sprite.m_118411_(), sprite.m_118412_()};
        // One vector is reused for all four corners; set overwrites it before each rotation.
        Vector3f corner = new Vector3f();
        for (int i = 0; i < 4; i++) {
            // Depth is applied before rotating, so the layer offset follows the rotated quad
            // normal rather than a world axis.
            corner.set(cornerX[i], cornerY[i], depth).rotate(rotation);
            consumer.m_5483_(x + corner.x, y + corner.y, z + corner.z)
                    .m_7421_(u[i], v[i])
                    .m_85950_(red, green, blue, alpha)
                    .m_85969_(light)
                    .m_5752_();
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }
}
