/* Stand-in for Minecraft's ResourceManager: looks up resources by id. */
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    /** getResource */
    Optional<Resource> m_213713_(ResourceLocation location);

    /** getNamespaces */
    Set<String> m_7187_();

    /** getResourceOrThrow */
    @Override
    default Resource m_215593_(ResourceLocation location) throws IOException {
        return m_213713_(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }

    /** open */
    default InputStream m_215595_(ResourceLocation location) throws IOException {
        return m_215593_(location).m_215507_();
    }
}
