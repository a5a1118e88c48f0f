/* Stand-in for Minecraft's ParticleType: a registered kind of particle. */
package net.minecraft.core.particles;

public abstract class ParticleType<T> {
    /** overrideLimiter: whether the particle ignores the particle setting (unused here) */
    protected ParticleType(boolean overrideLimiter) {
    }
}
