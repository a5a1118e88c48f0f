/*
 * Cancels EntityRenderDispatcher.render at its head for every entity that ClientPortalTravel
 * reports as hidden. Nothing that render would draw for that entity appears.
 */
package com.welrelio.invincible_dmc.mixin.client;

import com.welrelio.invincible_dmc.client.portal.ClientPortalTravel;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips rendering entities that ClientPortalTravel marks as hidden.
 */
@Mixin(EntityRenderDispatcher.class)
public abstract class PortalTravelRenderMixin {
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void portalHide(Entity entity, double x, double y, double z, float yaw, float partial,
                            PoseStack poses, MultiBufferSource buffers, int light, CallbackInfo ci) {
        // The check runs for each entity on every frame and nothing is cached here, so an entity
        // shows again on the first frame where hidden returns false.
        if (ClientPortalTravel.hidden(entity)) {
            ci.cancel();
        }
    }
}
