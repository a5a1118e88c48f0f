/* Stand-in for Minecraft's ServerboundMovePlayerPacket (its contents are not read here). */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerboundMovePlayerPacket implements Packet<ServerGamePacketListenerImpl> {
}
