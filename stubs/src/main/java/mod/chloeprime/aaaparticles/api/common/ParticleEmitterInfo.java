/* Stand-in for AAA Particles' ParticleEmitterInfo: which effek to play, where, turned and scaled how. */
package mod.chloeprime.aaaparticles.api.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class ParticleEmitterInfo {
    public final ResourceLocation effek;
    public double x, y, z;
    public float rotX, rotY, rotZ;
    public float scaleX = 1.0F, scaleY = 1.0F, scaleZ = 1.0F;

    private ParticleEmitterInfo(ResourceLocation effek) {
        this.effek = effek;
    }

    public static ParticleEmitterInfo create(Level level, ResourceLocation effek) {
        return new ParticleEmitterInfo(effek);
    }

    public ParticleEmitterInfo position(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public ParticleEmitterInfo rotation(float x, float y, float z) {
        this.rotX = x;
        this.rotY = y;
        this.rotZ = z;
        return this;
    }

    public ParticleEmitterInfo scale(float scale) {
        this.scaleX = this.scaleY = this.scaleZ = scale;
        return this;
    }
}
