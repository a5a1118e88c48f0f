/* Stand-in for Minecraft's server-side play connection of one player: the last position the server accepted and its teleports. */
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class ServerGamePacketListenerImpl implements PacketListener {
    public final Connection f_9742_;
    public final ServerPlayer f_9743_;
    private Vec3 lastGood = Vec3.f_82478_;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
    }

    /** resetPosition: the player's position becomes the last good one */
    public void m_9953_() {
        lastGood = f_9743_.m_20182_();
    }

    /** teleport: the server places the player (the host's mirror shows the client) */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        f_9743_.m_6034_(x, y, z);
        f_9743_.m_146922_(yaw);
        f_9743_.m_146926_(pitch);
        m_9953_();
    }

    public Vec3 lastGoodPosition() {
        return lastGood;
    }
}
