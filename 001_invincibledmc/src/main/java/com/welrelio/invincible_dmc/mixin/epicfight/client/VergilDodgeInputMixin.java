/*
 * Redirects dodge-slot cast requests to the weapon-innate skill when that skill is a VergilSkill
 * that claims the dodge. Any other slot, a missing innate container, a different skill, or
 * ownsDodge returning false lets sendCastRequest run normally.
 */
package com.welrelio.invincible_dmc.mixin.epicfight.client;

import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.VergilSkill;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.client.events.engine.ControlEngine;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.entity.eventlistener.SkillCastEvent;

@Mixin(value = SkillContainer.class, remap = false)
public abstract class VergilDodgeInputMixin {
    @Inject(method = "sendCastRequest", at = @At("HEAD"), cancellable = true)
    private void invincible_dmc$castInnateDodge(LocalPlayerPatch executor, ControlEngine controlEngine, CallbackInfoReturnable<SkillCastEvent> callbackInfo) {
        SkillContainer requested = (SkillContainer) (Object) this;
        if (requested.getSlot() != SkillSlots.DODGE) {
            return;
        }

        SkillContainer innate = executor.getSkill(SkillSlots.WEAPON_INNATE);
        if (innate == null ||
                !(innate.getSkill() instanceof VergilSkill skill) ||
                !skill.ownsDodge(innate)) {
            return;
        }

        // Setting the return value cancels the original method, so the dodge slot's own cast
        // request is not sent. The caller receives the event returned by sendDodgeRequest instead.
        callbackInfo.setReturnValue(skill.sendDodgeRequest(innate, controlEngine));
    }
}
