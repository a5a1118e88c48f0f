/* Stand-in for Minecraft's EntityRendererProvider: makes an entity type's renderer from the renderers' shared context. */
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** create */
    EntityRenderer<T> m_174009_(Context context);

    /** What renderers are made with (models, item and block renderers in Minecraft; nothing is drawn here). */
    class Context {
    }
}
