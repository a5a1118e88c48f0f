/* Stand-in for Epic Fight's EpicFightNetworkManager: server packets reach a player's client, and client packets the server, each run on the receiving side's next tick. */
package yesman.epicfight.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import yesman.epicfight.network.client.CPExecuteSkill;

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

    public static void sendToServer(Object packet) {
        var listener = Minecraft.m_91087_().m_91403_();
        // Only a CPExecuteSkill reaches the server in this stub, and any other packet is silently
        // dropped, unlike Epic Fight, which sends every packet it is given.
        if (listener != null && packet instanceof CPExecuteSkill execute) {
            var sender = listener.serverPlayer();
            listener.m_104910_().sendToRemote(() -> execute.handle(sender));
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
