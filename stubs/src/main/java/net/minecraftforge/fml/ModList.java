/* Stand-in for Forge's ModList: the mods the stand-in loader loaded (this mod and the Waystones stand-in). */
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /**
     * Forge's ModList has no such setter; its mod set is fixed.
     */
    public void markLoaded(String modId) {
        loaded.add(modId);
    }

    public void markUnloaded(String modId) {
        loaded.remove(modId);
    }
}
