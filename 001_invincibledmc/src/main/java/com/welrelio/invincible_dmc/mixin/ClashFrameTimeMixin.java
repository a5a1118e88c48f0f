/*
 * Rewrites the value Minecraft.getFrameTime returns, so every caller reads whatever
 * ClashRenderTime.frameTime makes of the vanilla value instead of the unmodified one.
 */
package com.welrelio.invincible_dmc.mixin;

import com.welrelio.invincible_dmc.client.camera.ClashRenderTime;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets ClashRenderTime adjust the frame time returned by Minecraft.
 */
@Mixin(Minecraft.class)
public abstract class ClashFrameTimeMixin {
    @ModifyReturnValue(method = "getFrameTime", at = @At("RETURN"))
    private float invincibleDmc$entityFrameTime(float original) {
        return ClashRenderTime.frameTime(original);
    }
}
