/* Stand-in for Minecraft's EntityRenderer: draws an entity of its type (the host rasterises nothing, so nothing is drawn). */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    /**
     * Ignores the context; Minecraft keeps its dispatcher and font.
     */
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /** render */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poses, MultiBufferSource buffers, int light) {
    }
}
