/* Stand-in for Minecraft's ParticleType: a registered kind of particle. */
package net.minecraft.core.particles;

public abstract class ParticleType<T> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    /** getOverrideLimiter */
    public boolean m_6012_() {
        return overrideLimiter;
    }
}
