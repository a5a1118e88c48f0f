/*
 * Wraps every EntityRenderDispatcher.render call so that ClashRenderTime holds entity-specific
 * state only while that entity is drawn.
 */
package com.welrelio.invincible_dmc.mixin;

import com.welrelio.invincible_dmc.client.camera.ClashRenderTime;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Scopes the clash render time around each entity render call, restoring the previous value afterwards.
 */
@Mixin(EntityRenderDispatcher.class)
public abstract class ClashRenderDispatcherMixin {
    @WrapMethod(method = "render")
    private void invincibleDmc$withEntityTime(Entity entity, double renderX, double renderY, double renderZ,
                                              float yaw, float partialTick, PoseStack poses,
                                              MultiBufferSource buffers, int light,
                                              Operation<Void> original) {
        // enter hands back the value it replaced, and the finally block gives it back through
        // restore. A render nested inside another therefore unwinds to the outer entity's value,
        // and an exception thrown while rendering cannot leave the adjusted time in place for
        // later entities.
        float previous = ClashRenderTime.enter(entity, partialTick);
        try {
            original.call(entity, renderX, renderY, renderZ, yaw, partialTick, poses, buffers, light);
        } finally {
            ClashRenderTime.restore(previous);
        }
    }
}
