/* Stand-in for Minecraft's PacketUtils: the host handles every packet on the server thread, so the hand-off never happens. */
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;
import net.minecraft.server.level.ServerLevel;

/**
 * The method below is empty, so it never throws; Minecraft's aborts handling off the server
 * thread.
 */
public final class PacketUtils {
    /** ensureRunningOnSameThread */
    public static <T extends PacketListener> void m_131359_(Packet<T> packet, T listener, ServerLevel level) {
    }
}
