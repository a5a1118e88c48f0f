/* Stand-in for Minecraft's client play connection. */
package net.minecraft.client.multiplayer;

import java.util.UUID;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final Connection connection;
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(Connection connection, ServerPlayer serverPlayer) {
        this.connection = connection;
        this.serverPlayer = serverPlayer;
    }

    /** getConnection */
    public Connection m_104910_() {
        return connection;
    }

    /** getPlayerInfo: the tab-list entry of a connected player; the in-memory link has no latency */
    public PlayerInfo m_104949_(UUID id) {
        // Only the linked player has an entry, made fresh at latency 0; Minecraft keeps one per
        // listed player.
        return id.equals(serverPlayer.m_20148_()) ? new PlayerInfo(0) : null;
    }

    /** The integrated server's player on the far end (what getSender() names for packets from this client). */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }
}
