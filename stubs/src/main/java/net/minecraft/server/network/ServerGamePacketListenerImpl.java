/* Stand-in for Minecraft's server-side play connection of one player and the teleports the server makes. */
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements PacketListener {
    public final Connection f_9742_;
    public final ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
    }

    /** resetPosition: the host checks no client movement, so there is no last good position to reset */
    public void m_9953_() {
    }

    /** teleport: the server places the player (the host's mirror shows the client) */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        // Only the player's fields are set here; the real method also sends the client a position
        // packet and waits for it to confirm.
        f_9743_.m_6034_(x, y, z);
        f_9743_.m_146922_(yaw);
        f_9743_.m_146926_(pitch);
        m_9953_();
    }
}
