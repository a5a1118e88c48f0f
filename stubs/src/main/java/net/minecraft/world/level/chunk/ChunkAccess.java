/* Stand-in for Minecraft's ChunkAccess: a loaded chunk, known by its position. */
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public record ChunkAccess(ChunkPos pos) {
}
