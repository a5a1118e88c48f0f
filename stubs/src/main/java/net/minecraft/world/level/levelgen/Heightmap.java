/* Stand-in for Minecraft's Heightmap: only the height map kinds. */
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE, MOTION_BLOCKING
    }
}
