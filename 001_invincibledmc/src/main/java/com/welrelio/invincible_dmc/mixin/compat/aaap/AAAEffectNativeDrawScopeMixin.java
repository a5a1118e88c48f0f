/*
 * Brackets each dispatched effect draw in a native draw scope tied to the manager's native core,
 * so repeated layer writes made during that draw can be recognized and skipped by the native layer
 * hook. The client performance option is checked on every call; when it is off the original draw
 * runs unwrapped, and no scope is open for the layer hook to consult.
 */
package com.welrelio.invincible_dmc.mixin.compat.aaap;

import com.welrelio.invincible_dmc.client.compat.aaap.AAAPNativeDrawScope;
import com.welrelio.invincible_dmc.client.config.AAAPPerformanceClientConfig;
import com.guhao.vix.client.aaaeffect.AAAEffectPostProcessDispatcher;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import mod.chloeprime.aaaparticles.api.client.effekseer.EffekseerManager;
import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(value = AAAEffectPostProcessDispatcher.class, remap = false)
public abstract class AAAEffectNativeDrawScopeMixin {
    @WrapMethod(
            method = "draw(Lmod/chloeprime/aaaparticles/api/client/effekseer/EffekseerManager;Ljava/util/List;Lcom/guhao/vix/client/aaaeffect/AAAEffectPostProcessDispatcher$DrawOperation;)V",
            require = 0
    )
    private static void invincibleDmc$scopeNativeLayerWrites(
            EffekseerManager manager,
            List<ParticleEmitter> emitters,
            AAAEffectPostProcessDispatcher.DrawOperation draw,
            Operation<Void> original)
    {
        if (!AAAPPerformanceClientConfig.isEnabled(
                AAAPPerformanceClientConfig.DEDUPLICATE_NATIVE_LAYER_WRITES))
        {
            original.call(manager, emitters, draw);
            return;
        }

        // try-with-resources closes the scope even if the draw throws, so the scope cannot outlive
        // this call.
        try (var ignored = AAAPNativeDrawScope.begin(manager.getImpl())) {
            original.call(manager, emitters, draw);
        }
    }
}
