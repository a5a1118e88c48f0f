/* Stand-in for Minecraft's ServerLevel: a level owned by the server, with its chunk cache and world spawn. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunks = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this(server, dimension, -64, 320, 64);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int maxY, int floorY) {
        super(dimension, false, minY, maxY, floorY);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunks;
    }

    @Override
    public boolean m_46805_(BlockPos pos) {
        return chunks.hasChunk(new ChunkPos(pos));
    }

    /** getEntity(UUID) */
    public Entity m_8791_(UUID id) {
        return allEntities().stream().filter(e -> e.m_20148_().equals(id)).findFirst().orElse(null);
    }

    /** getSharedSpawnPos: the column at 0, 0 on the floor */
    public BlockPos m_220360_() {
        // Fixed column here; Minecraft's returns the spawn stored in the level data, which can be
        // changed.
        return new BlockPos(0, floorY(), 0);
    }

    @Override
    public void tickEntities() {
        chunks.tick();
        super.tickEntities();
    }

    /** players */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }
}
