/*
 * Injects at the head of ServerLevel.tickNonPassenger and cancels an entity's tick whenever
 * ClashFeedback.shouldTickEntity returns false, so a slowed entity simply misses some server
 * ticks.
 */
package com.welrelio.invincible_dmc.mixin;

import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ClashFeedback;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets ClashFeedback skip the server ticks of an entity it slows natively.
 */
@Mixin(ServerLevel.class)
public abstract class ClashEntityTickMixin {
    @Inject(method = "tickNonPassenger", at = @At("HEAD"), cancellable = true)
    private void invincibleDmc$clashEntityTick(Entity entity, CallbackInfo ci) {
        // Cancelling at HEAD means none of the rest of the method runs for that call, so nothing
        // it would have ticked is ticked.
        if (!ClashFeedback.shouldTickEntity(entity)) {
            ci.cancel();
        }
    }
}
