/* Stand-in for Minecraft's Particle: position, previous position, age and lifetime; removed when its lifetime ends. */
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public abstract class Particle {
    /** level */
    protected final ClientLevel f_107208_;
    /** xo, yo, zo: the position at the start of the tick */
    protected double f_107209_, f_107210_, f_107211_;
    /** x, y, z */
    protected double f_107212_, f_107213_, f_107214_;
    /** removed */
    protected boolean f_107220_;
    /** age in ticks */
    protected int f_107224_;
    /** lifetime: set by the subclass */
    protected int f_107225_;

    /**
     * Lifetime stays 0 unless a subclass sets it, removing it on the first tick; Minecraft picks a
     * random lifetime.
     */
    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.f_107209_ = this.f_107212_ = x;
        this.f_107210_ = this.f_107213_ = y;
        this.f_107211_ = this.f_107214_ = z;
    }

    /** tick */
    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        // Only ages it; Minecraft also moves it by its speed.
        if (f_107224_++ >= f_107225_) {
            m_107274_();
        }
    }

    /** render */
    public abstract void m_5744_(VertexConsumer consumer, Camera camera, float partialTick);

    /** getRenderType */
    public abstract ParticleRenderType m_7556_();

    /** remove */
    public void m_107274_() {
        f_107220_ = true;
    }

    /** Where the particle is (host view). */
    public Vec3 position() {
        return new Vec3(f_107212_, f_107213_, f_107214_);
    }

    /** isAlive */
    public boolean m_107276_() {
        return !f_107220_;
    }
}
