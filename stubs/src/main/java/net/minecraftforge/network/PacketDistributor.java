/* Stand-in for Forge's PacketDistributor: a target resolves to the server players that receive the packet. */
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    /** Entities within this many blocks of a player are tracked by that player. */
    public static final double TRACKING_RANGE = 128.0D;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity -> trackers(entity, true));

    private final Function<T, List<ServerPlayer>> resolver;

    private PacketDistributor(Function<T, List<ServerPlayer>> resolver) {
        this.resolver = resolver;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> resolver.apply(input.get()));
    }

    private static List<ServerPlayer> trackers(Entity entity, boolean self) {
        Set<ServerPlayer> out = new LinkedHashSet<>();
        if (self && entity instanceof ServerPlayer player) {
            out.add(player);
        }
        // Counts players within TRACKING_RANGE of the entity, where Forge asks the server's entity
        // tracker which players track it.
        if (entity.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
            for (ServerPlayer player : level.m_6907_()) {
                if (player != entity && player.m_20280_(entity) <= TRACKING_RANGE * TRACKING_RANGE) {
                    out.add(player);
                }
            }
        }
        return new ArrayList<>(out);
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
