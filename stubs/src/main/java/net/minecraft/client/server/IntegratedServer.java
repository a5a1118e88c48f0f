/* Stand-in for Minecraft's IntegratedServer: the single-player server inside the client. */
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

/**
 * Empty in this stub, unlike Minecraft's IntegratedServer, which runs the client's single-player
 * world.
 */
public class IntegratedServer extends MinecraftServer {
}
