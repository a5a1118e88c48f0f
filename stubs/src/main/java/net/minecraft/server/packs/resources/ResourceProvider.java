/* Stand-in for Minecraft's ResourceProvider: looks up one resource by location. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    /** getResourceOrThrow */
    Resource m_215593_(ResourceLocation location) throws IOException;
}
