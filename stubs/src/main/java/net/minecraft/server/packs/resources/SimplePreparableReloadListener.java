/* Stand-in for Minecraft's SimplePreparableReloadListener: prepare off-thread, then apply; run in sequence here. */
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    /** prepare */
    protected abstract T m_5944_(ResourceManager resources, ProfilerFiller profiler);

    /** apply */
    protected abstract void m_5787_(T prepared, ResourceManager resources, ProfilerFiller profiler);

    @Override
    public final void reload(ResourceManager resources) {
        // This is a new empty profiler on every call; the real listener is given the reload's own
        // profilers.
        ProfilerFiller profiler = new ProfilerFiller() { };
        m_5787_(m_5944_(resources, profiler), resources, profiler);
    }
}
