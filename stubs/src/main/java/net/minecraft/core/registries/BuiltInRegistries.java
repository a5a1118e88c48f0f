/* Stand-in for Minecraft's BuiltInRegistries: the item registry's names, read from what was registered. */
package net.minecraft.core.registries;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class BuiltInRegistries {
    /** ITEM */
    public static final ItemRegistry f_257033_ = new ItemRegistry();

    public static final class ItemRegistry {
        /** getKey: the registered name, or the default entry's (air) for an unregistered item */
        public ResourceLocation m_7981_(Item item) {
            for (Map.Entry<ResourceLocation, Object> entry : RegisterEvent.registered(ForgeRegistries.Keys.ITEMS).entrySet()) {
                if (entry.getValue() == item) {
                    return entry.getKey();
                }
            }
            return new ResourceLocation("air");
        }
    }
}
