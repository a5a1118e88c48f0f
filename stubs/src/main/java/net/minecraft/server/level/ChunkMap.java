/* Stand-in for Minecraft's ChunkMap: which players see a chunk (those within the view distance). */
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    /**
     * Fixed at 8 here; Minecraft's view distance comes from the server settings.
     */
    public static final int VIEW_DISTANCE = 8;
    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** getPlayers(chunk, onlyOnWatchDistanceEdge) */
    public List<ServerPlayer> m_183262_(ChunkPos chunk, boolean boundaryOnly) {
        return level.m_6907_().stream().filter(p -> p.m_146902_().distance(chunk) <= VIEW_DISTANCE
                && (!boundaryOnly || p.m_146902_().distance(chunk) == VIEW_DISTANCE)).toList();
    }
}
