/*
 * Client-only particle that plays a 22-frame slash animation. It leaves frame stepping to the
 * abstract base. The Provider constructor stores the sprite set statically. spawn returns early
 * until that is set, then checks the level, the camera and the distance before it adds the
 * particle to the client's particle manager. The particle-type path gives a fixed size and reads
 * its orientation from the three speed arguments.
 */
package com.welrelio.invincible_dmc.client.particles;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.joml.Quaternionf;

/**
 * Vergil slash particle with a 22-frame animation.
 */
@OnlyIn(Dist.CLIENT)
public final class VergilSlashSequenceParticle extends AbstractVergilSlashSequenceParticle {

    private static final int FRAME_COUNT = 22;
    private static final float DEFAULT_PLAYBACK_SPEED = 1.5f;
    /**
     * Squared radius of 64 blocks, or 4096. A point 50 blocks away (2500) is kept, and one 70
     * blocks away (4900) is dropped.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 64.0 * 64.0;

    /**
     * Static, so the latest Provider's sprites serve every instance. It stays null before
     * registration.
     */
    private static SpriteSet sprites;

    private VergilSlashSequenceParticle(ClientLevel level, double posX, double posY, double posZ,
                                        Quaternionf rotation, float size, float playbackSpeed,
                                        SpriteSet spriteSet) {
        super(level, posX, posY, posZ, rotation, size, playbackSpeed, FRAME_COUNT, spriteSet);
    }

    /**
     * Delegates with playback speed 1.5.
     */
    public static void spawn(ClientLevel level, double x, double y, double z,
                             Quaternionf rotation, float size) {
        spawn(level, x, y, z, rotation, size, DEFAULT_PLAYBACK_SPEED);
    }

    public static void spawn(ClientLevel level, double x, double y, double z,
                             Quaternionf rotation, float size, float playbackSpeed) {
        // The field is read once so that a Provider replacing it midway cannot split the check
        // from its use.
        SpriteSet currentSprites = sprites;
        if (currentSprites == null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        Camera camera = minecraft.f_91063_.m_109153_();
        // Rejects levels other than the client's own, and rejects the call when the camera check
        // fails.
        if (minecraft.f_91073_ != level || !camera.m_90593_()) {
            return;
        }
        // Only positions within the radius are spawned, measured from the camera.
        if (camera.m_90583_().m_82531_(x, y, z) > MAX_RENDER_DISTANCE_SQR) {
            return;
        }

        // The particle is added directly, bypassing the Provider.
        minecraft.f_91061_.m_107344_(new VergilSlashSequenceParticle(
                level, x, y, z, rotation, size, playbackSpeed, currentSprites));
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {

        public Provider(SpriteSet spriteSet) {
            // Overwrites the shared sprite set for later spawn calls.
            VergilSlashSequenceParticle.sprites = spriteSet;
        }

        @Override
        public Particle m_6966_(@NotNull SimpleParticleType type, @NotNull ClientLevel level,
                                double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            // The speed arguments carry angles used as rotations about Y, X, then Z, in that call
            // order. For example, xSpeed = π turns the slash half a turn about X.
            Quaternionf q = new Quaternionf()
                    .rotateY((float) ySpeed)
                    .rotateX((float) xSpeed)
                    .rotateZ((float) zSpeed);

            // Size 2.5 and speed 1.5 are fixed on this path.
            return new VergilSlashSequenceParticle(
                    level, x, y, z, q, 2.5f, DEFAULT_PLAYBACK_SPEED, sprites);
        }
    }
}
