/* Stand-in for Forge's ServerStartingEvent. */
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class ServerStartingEvent extends Event {
    /**
     * The server is dropped here, unlike Forge's getServer.
     */
    public ServerStartingEvent(MinecraftServer server) {
    }
}
