/* Stand-in for Minecraft's ClientLevel: the client's copy of a level, filled by the host's entity mirroring. */
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    /** Follows the server's clock, as the time packet does. */
    public void syncGameTime(long time) {
        setGameTime(time);
    }
}
