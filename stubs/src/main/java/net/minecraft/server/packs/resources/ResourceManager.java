/* Stand-in for Minecraft's ResourceManager: the client's resources, read from assets/<namespace>/ on the classpath. */
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.net.URL;

public interface ResourceManager extends ResourceProvider {
    /** The mod's and the host's assets as the game's built-in packs provide them. */
    static ResourceManager classpath() {
        return location -> {
            URL url = Thread.currentThread().getContextClassLoader().getResource("assets/" + location.getNamespace() + "/" + location.getPath());
            if (url == null) throw new FileNotFoundException(location.toString());
            return new Resource(url);
        };
    }
}
