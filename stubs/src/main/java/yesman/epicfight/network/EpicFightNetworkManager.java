/* Stand-in for Epic Fight's EpicFightNetworkManager: its client packets reach the server on the server's next tick. */
package yesman.epicfight.network;

import net.minecraft.client.Minecraft;
import yesman.epicfight.network.client.CPExecuteSkill;

public final class EpicFightNetworkManager {
    private EpicFightNetworkManager() {
    }

    public static void sendToServer(Object packet) {
        var listener = Minecraft.m_91087_().m_91403_();
        if (listener != null && packet instanceof CPExecuteSkill execute) {
            var sender = listener.serverPlayer();
            listener.m_104910_().sendToRemote(() -> execute.handle(sender));
        }
    }
}
