/* Stand-in for Minecraft's PacketListener: the side that handles a connection's packets. */
package net.minecraft.network;

/**
 * Declares no methods, unlike Minecraft's, which has onDisconnect and others.
 */
public interface PacketListener {
}
