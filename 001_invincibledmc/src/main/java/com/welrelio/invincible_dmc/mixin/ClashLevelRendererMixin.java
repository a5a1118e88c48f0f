/*
 * Replaces the partialTick argument at the start of LevelRenderer.renderEntity with
 * ClashFeedback's value for that entity. Everything in the method that interpolates with
 * partialTick then uses the adjusted tick, and the entity argument is captured only to choose it.
 */
package com.welrelio.invincible_dmc.mixin;

import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ClashFeedback;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Lets ClashFeedback adjust the partial tick passed to renderEntity.
 */
@Mixin(LevelRenderer.class)
public abstract class ClashLevelRendererMixin {
    @ModifyVariable(method = "renderEntity", at = @At("HEAD"), argsOnly = true)
    private float invincibleDmc$clashPartialTick(float partialTick, Entity entity) {
        return ClashFeedback.renderPartialTick(entity, partialTick);
    }
}
