/* Stand-in for Minecraft's EntityRenderDispatcher: the renderers the mods registered, the light an entity is drawn with, and
   its draw through its type's renderer (the host's own types, players and vanilla mobs, draw nothing here); a mixin target. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    /** The renderer of a type, made from its provider (Minecraft makes them when resources load). */
    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        // A new context per type; Minecraft hands all providers one context.
        renderers.put(type, provider.m_174009_(new EntityRendererProvider.Context()));
    }

    /** getPackedLightCoords: the host's levels have no light engine, so open daylight (block 0, sky 15) */
    public <E extends Entity> int m_114394_(E entity, float partialTick) {
        return LightTexture.m_109885_(0, 15);
    }

    /** render: a mod's entity type with no renderer fails, as in Minecraft */
    @SuppressWarnings("unchecked")
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
                                              PoseStack poses, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = (EntityRenderer<? super E>) renderers.get(entity.m_6095_());
        if (renderer != null) {
            // Only the type's renderer is called; Minecraft's dispatcher also draws the shadow,
            // fire and debug hitboxes around it.
            renderer.m_7392_(entity, yaw, partialTick, poses, buffers, light);
        } else if (RegisterEvent.registered(ForgeRegistries.Keys.ENTITY_TYPES).containsValue(entity.m_6095_())) {
            throw new IllegalStateException("No renderer registered for entity type " + entity.m_6095_());
        }
    }
}
