/* Stand-in for Forge's ForgeRegistries: the registry keys the mod registers into. */
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class ForgeRegistries {
    private ForgeRegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = ResourceKey.m_135788_(new ResourceLocation("entity_type"));

        private Keys() {
        }
    }
}
