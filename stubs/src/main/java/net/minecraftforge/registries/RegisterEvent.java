/* Stand-in for Forge's RegisterEvent: fired on the mod bus once per registry; registered values are kept by name. */
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private static final Map<ResourceKey<?>, Map<ResourceLocation, Object>> REGISTERED = new ConcurrentHashMap<>();
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public void register(ResourceKey<? extends Registry<?>> key, ResourceLocation name, Object value) {
        if (key == registryKey) {
            // Keeps the value in this static map, not the game registry as in Forge.
            REGISTERED.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(name, value);
        }
    }

    /** What has been registered in a registry, by name (the host's registry view). */
    public static Map<ResourceLocation, Object> registered(ResourceKey<?> key) {
        return REGISTERED.getOrDefault(key, Map.of());
    }
}
