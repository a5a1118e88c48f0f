/* Stand-in for Forge's DeferredRegister: entries created and bound when the mod bus posts their registry's RegisterEvent. */
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private static final Set<ResourceKey<? extends Registry<?>>> REGISTRY_KEYS = ConcurrentHashMap.newKeySet();
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modId;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modId) {
        this.registryKey = registryKey;
        this.modId = modId;
        REGISTRY_KEYS.add(registryKey);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modId) {
        return new DeferredRegister<>(key, modId);
    }

    /** Every registry some DeferredRegister fills (the host posts a RegisterEvent for each). */
    public static Set<ResourceKey<? extends Registry<?>>> registryKeys() {
        return REGISTRY_KEYS;
    }

    /**
     * Forge throws on a duplicate name or on a registration after its registry event; this stub
     * checks neither and keeps both entries.
     */
    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modId, name));
        entries.put((RegistryObject<T>) object, supplier);
        return object;
    }

    /**
     * Forge throws when registered to a second bus; here each call adds another listener.
     */
    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistryKey() == registryKey) {
                entries.forEach((object, supplier) -> {
                    T value = supplier.get();
                    event.register(registryKey, object.getId(), value);
                    object.bind(value);
                });
            }
        });
    }
}
