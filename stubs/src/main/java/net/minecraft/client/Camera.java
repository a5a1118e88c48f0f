/* Stand-in for Minecraft's Camera: where the rendered frame looks from. */
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private boolean initialized;
    private Vec3 position = Vec3.f_82478_;

    /** First-person setup for a frame: at the entity's eyes (0.9 of its height, 1.62 for a player). */
    public void setup(Entity entity) {
        position = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.9D, 0.0D);
        initialized = true;
    }

    /** isInitialized */
    public boolean m_90593_() {
        return initialized;
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }
}
