/*
 * Suppresses redundant native SetLayer calls on the Effekseer manager core: while a draw scope for
 * this manager is open and already holds the same layer for a handle, the JNI call is skipped;
 * otherwise it runs and the handle and layer pair is recorded. Manager calls that update, stop,
 * trigger, delete, play or initialize clear the recorded pairs at their head, so a skip is never
 * based on a pair recorded before one of those calls.
 */
package com.welrelio.invincible_dmc.mixin.compat.aaap;

import Effekseer.swig.EffekseerManagerCore;

import com.welrelio.invincible_dmc.client.compat.aaap.AAAPNativeDrawScope;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "Effekseer.swig.EffekseerManagerCore", remap = false)
public abstract class AAAPNativeLayerMixin {
    @WrapOperation(
            method = "SetLayer(II)V",
            at = @At(
                    value = "INVOKE",
                    target = "LEffekseer/swig/EffekseerCoreJNI;EffekseerManagerCore_SetLayer(JLEffekseer/swig/EffekseerManagerCore;II)V"
            ),
            require = 0
    )
    private void invincibleDmc$omitIdenticalNativeLayer(
            long pointer,
            EffekseerManagerCore manager,
            int handle,
            int layer,
            Operation<Void> original)
    {
        var scope = AAAPNativeDrawScope.current(manager);
        // With no scope for this manager, as when the option is off or outside a dispatched draw,
        // every call reaches native code.
        if (scope != null && scope.alreadyAssigned(handle, layer)) return;

        original.call(pointer, manager, handle, layer);
        // Recording happens only after the native call returns, so a call that throws leaves no
        // entry claiming the layer was set.
        if (scope != null) scope.assigned(handle, layer);
    }

    @Inject(
            method = {
                    "Update(F)V",
                    "BeginUpdate()V",
                    "EndUpdate()V",
                    "UpdateHandleToMoveToFrame(IF)V",
                    "Stop(I)V",
                    "StopAllEffects()V",
                    "SendTrigger(II)V",
                    "delete()V"
            },
            at = @At("HEAD"),
            require = 0
    )
    private void invincibleDmc$invalidateNativeLayers(CallbackInfo ci) {
        AAAPNativeDrawScope.invalidate();
    }

    @Inject(
            method = {
                    "Play(LEffekseer/swig/EffekseerEffectCore;)I",
                    "Initialize(I)Z",
                    "Initialize(IZ)Z"
            },
            at = @At("HEAD"),
            require = 0
    )
    private void invincibleDmc$invalidateReallocatedHandles(CallbackInfoReturnable<?> cir) {
        AAAPNativeDrawScope.invalidate();
    }
}
