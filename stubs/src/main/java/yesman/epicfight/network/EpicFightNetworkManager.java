/* Stand-in for Epic Fight's EpicFightNetworkManager: server packets reach a player's client, which runs them on its next tick. */
package yesman.epicfight.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class EpicFightNetworkManager {
    private EpicFightNetworkManager() {
    }

    public static void sendToPlayer(Object packet, ServerPlayer player, Object... others) {
        if (player.f_8906_ != null) {
            player.f_8906_.f_9742_.sendToRemote(() -> {
                run(packet);
                for (Object other : others) {
                    run(other);
                }
            });
        }
    }

    /** Every other player of the entity's level (the host shows each player the whole level). */
    public static void sendToAllPlayerTrackingThisEntity(Object packet, Entity entity, Object... others) {
        for (Player player : entity.m_9236_().m_6907_()) {
            if (player != entity && player instanceof ServerPlayer serverPlayer) {
                sendToPlayer(packet, serverPlayer, others);
            }
        }
    }

    private static void run(Object packet) {
        if (packet instanceof Runnable handler) {
            handler.run();
        }
    }

    /** Packets sent together, in order. */
    public static final class PayloadBundleBuilder {
        private final List<Object> packets = new ArrayList<>();

        public static PayloadBundleBuilder beginWith(Object packet) {
            return new PayloadBundleBuilder().and(packet);
        }

        public PayloadBundleBuilder and(Object packet) {
            packets.add(packet);
            return this;
        }

        public void send(BiConsumer<Object, Object[]> sender) {
            sender.accept(packets.get(0), packets.subList(1, packets.size()).toArray());
        }
    }
}
