/* Stand-in for Minecraft's SimpleParticleType: a particle type without options. */
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> {
    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }
}
