/* Stand-in for Minecraft's ClipContext: a ray from one point to another and which shapes and fluids stop it. */
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        // Block, fluid and entity are dropped; Minecraft uses them to choose shapes and fluid
        // handling.
        this.from = from;
        this.to = to;
    }

    public Vec3 from() {
        return from;
    }

    public Vec3 to() {
        return to;
    }

    /** Shapes that stop the ray; here every block's shape is its collision box. */
    public enum Block {
        COLLIDER, VISUAL
    }

    public enum Fluid {
        NONE
    }
}
