/* Stand-in for Minecraft's EntityRenderDispatcher: the light an entity is drawn with, and its draw (the host draws nothing);
   a mixin target. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    /** getPackedLightCoords: the host's levels have no light engine, so open daylight (block 0, sky 15) */
    public <E extends Entity> int m_114394_(E entity, float partialTick) {
        return LightTexture.m_109885_(0, 15);
    }

    /** render */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
                                              PoseStack poses, MultiBufferSource buffers, int light) {
    }
}
