/* Stand-in for Minecraft's PreparableReloadListener: reloads its data from the resources, here in one call (prepare, then apply). */
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /**
     * Here this blocks and returns nothing; the real method returns a CompletableFuture.
     */
    void reload(ResourceManager resources);
}
