/* Stand-in for Minecraft's ChunkStatus: only FULL (a flat chunk is generated in one step). */
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    /** FULL */
    public static final ChunkStatus f_62326_ = new ChunkStatus();
}
