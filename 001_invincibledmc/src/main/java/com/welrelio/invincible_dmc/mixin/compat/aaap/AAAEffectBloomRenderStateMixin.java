/*
 * Lets the effect library's fullscreen pass reuse one captured render state: the head hook hands
 * back a remembered state and skips the capture, and the return hook stores what a real capture
 * built. @Pseudo and require = 0 leave both hooks inert when that library is absent.
 */
package com.welrelio.invincible_dmc.mixin.compat.aaap;

import com.welrelio.invincible_dmc.client.compat.aaap.AAAPBloomRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.guhao.vix.client.aaaeffect.AAAEffectFullscreenPass$RenderState", remap = false)
public abstract class AAAEffectBloomRenderStateMixin {
    @Inject(method = "capture()Lcom/guhao/vix/client/aaaeffect/AAAEffectFullscreenPass$RenderState;",
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void invincibleDmc$reuseBloomState(CallbackInfoReturnable<Object> cir) {
        // A null cache means nothing is stored yet, so capture runs normally.
        Object state = AAAPBloomRenderState.cached();
        if (state != null) {
            cir.setReturnValue(state);
        }
    }

    @Inject(method = "capture()Lcom/guhao/vix/client/aaaeffect/AAAEffectFullscreenPass$RenderState;",
            at = @At("RETURN"), require = 0)
    private static void invincibleDmc$rememberBloomState(CallbackInfoReturnable<Object> cir) {
        // Setting the return value at the head exits the method early, so this hook only sees
        // freshly captured states.
        AAAPBloomRenderState.remember(cir.getReturnValue());
    }
}
