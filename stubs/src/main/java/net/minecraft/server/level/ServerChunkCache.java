/* Stand-in for Minecraft's ServerChunkCache: chunks seen by a player or held by a ticket are loaded; a requested chunk loads on the next tick. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

public class ServerChunkCache {
    public record Ticket(TicketType<?> type, ChunkPos center, int radius, Object key) {
    }

    public final ChunkMap f_8325_;
    private final ServerLevel level;
    private final Set<ChunkPos> loaded = new HashSet<>();
    private final List<Ticket> tickets = new ArrayList<>();
    private final Map<ChunkPos, CompletableFuture<ChunkAccess>> pending = new HashMap<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.f_8325_ = new ChunkMap(level);
    }

    /** addRegionTicket */
    public <T> void m_8387_(TicketType<T> type, ChunkPos center, int radius, T key) {
        tickets.add(new Ticket(type, center, radius, key));
    }

    /** removeRegionTicket: chunks no longer held or seen unload */
    public <T> void m_8438_(TicketType<T> type, ChunkPos center, int radius, T key) {
        // Chunks unload at once here; Minecraft unloads them later, after ticket levels are
        // recomputed.
        tickets.remove(new Ticket(type, center, radius, key));
        loaded.removeIf(chunk -> !held(chunk));
    }

    /** getChunkFuture */
    public CompletableFuture<ChunkAccess> m_8431_(int x, int z, ChunkStatus status, boolean load) {
        ChunkPos chunk = new ChunkPos(x, z);
        if (hasChunk(chunk) || !load) {
            // Completes with null here for a chunk that is absent and not to be loaded;
            // Minecraft's completes with an unloaded-chunk result.
            return CompletableFuture.completedFuture(hasChunk(chunk) ? new ChunkAccess(chunk) : null);
        }
        return pending.computeIfAbsent(chunk, key -> new CompletableFuture<>());
    }

    public boolean hasChunk(ChunkPos chunk) {
        return loaded.contains(chunk) || !f_8325_.m_183262_(chunk, false).isEmpty();
    }

    private boolean held(ChunkPos chunk) {
        return tickets.stream().anyMatch(t -> t.center().distance(chunk) <= t.radius()) || !f_8325_.m_183262_(chunk, false).isEmpty();
    }

    public List<Ticket> tickets() {
        return List.copyOf(tickets);
    }

    /** Generates the requested chunks (the chunk system's part of a server tick). */
    public void tick() {
        Map<ChunkPos, CompletableFuture<ChunkAccess>> due = new HashMap<>(pending);
        pending.clear();
        due.forEach((chunk, future) -> {
            if (held(chunk)) {
                loaded.add(chunk);
            }
            future.complete(new ChunkAccess(chunk));
        });
    }
}
