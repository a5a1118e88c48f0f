/* Stand-in for Minecraft's Camera: where the rendered frame looks from and its angles; the frame's camera event may move and
   turn it. */
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private boolean initialized, detached;
    private Vec3 position = Vec3.f_82478_;
    private float yRot, xRot;

    /** Setup for a frame: at the entity's eyes (0.9 of its height, 1.62 for a player), looking its way; detached in a
        third-person view. */
    public void setup(Entity entity) {
        // Minecraft's Camera instead takes the level, partial tick and view flags, uses the
        // entity's eye height and, when detached, pulls back from it.
        position = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.9D, 0.0D);
        yRot = entity.m_146908_();
        xRot = entity.m_146909_();
        detached = Minecraft.m_91087_().f_91066_.m_92176_() != CameraType.FIRST_PERSON;
        initialized = true;
    }

    /** setRotation */
    public void m_90572_(float yaw, float pitch) {
        yRot = yaw;
        xRot = pitch;
    }

    /** setPosition (made public by the mod's access transformer) */
    public void m_90584_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** isInitialized */
    public boolean m_90593_() {
        return initialized;
    }

    /** isDetached */
    public boolean m_90594_() {
        return detached;
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** getYRot */
    public float m_90590_() {
        return yRot;
    }

    /** getXRot */
    public float m_90589_() {
        return xRot;
    }
}
