/* Stand-in for Minecraft's ReloadableResourceManager: the client resources, served from assets/<namespace>/<path> on the
   classpath (the mod's resources), and the reload listeners run by reload(). */
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.resources.ResourceLocation;

public class ReloadableResourceManager implements ResourceManager {
    private final List<PreparableReloadListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        URL url = loader().getResource("assets/" + location.m_135827_() + "/" + location.m_135815_());
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }

    @Override
    public Set<String> m_7187_() {
        Set<String> namespaces = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                // Only file: roots are listed, so assets inside a jar add no namespace here, while
                // the real manager takes namespaces from every pack.
                File[] children = "file".equals(root.getProtocol()) ? new File(root.toURI()).listFiles(File::isDirectory) : null;
                if (children != null) for (File child : children) namespaces.add(child.getName());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return namespaces;
    }

    /** registerReloadListener */
    public void m_7217_(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    public List<PreparableReloadListener> listeners() {
        return listeners;
    }

    /** Runs every listener, in registration order, over these resources. */
    public void reload() {
        listeners.forEach(listener -> listener.reload(this));
    }

    private static ClassLoader loader() {
        return Thread.currentThread().getContextClassLoader();
    }
}
