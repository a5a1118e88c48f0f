/*
 * Extends Epic Fight's ControlEngine input tick with portal-travel input blocking and two
 * jump-driven actions. At the head of inputTick, the enemy-step controller captures the raw input.
 * While ClientPortalTravel is active, the input is also cleared and the rest of the tick is
 * cancelled. At the tail, the jump-cancel controller gets the first try, and the enemy-step
 * controller runs only if that try fails.
 */
package com.welrelio.invincible_dmc.mixin.epicfight.client;

import com.welrelio.invincible_dmc.client.input.enemystep.EnemyStepController;
import com.welrelio.invincible_dmc.client.input.jumpcancel.JumpCancelController;
import com.welrelio.invincible_dmc.client.portal.ClientPortalTravel;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.client.events.engine.ControlEngine;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;

@Mixin(value = ControlEngine.class, remap = false)
public abstract class ControlEngineMixin {
    @Shadow private LocalPlayer player;
    @Shadow private LocalPlayerPatch playerPatch;
    @Shadow private int tickSinceLastJump;

    @Shadow public abstract void releaseAllServedKeys();

    @Unique private JumpCancelController invincible_DMC$jumpCancelController;
    @Unique private EnemyStepController invincible_DMC$enemyStepController;

    @Inject(method = "inputTick", at = @At("HEAD"), cancellable = true)
    private void invincible_dmc$portalInput(Input input, CallbackInfo ci) {
        // While portal travel is active, the input, served keys and holding state are all reset,
        // and the original inputTick body does not run for this tick.
        if (ClientPortalTravel.active()) {
            ClientPortalTravel.clearInput(input);
            releaseAllServedKeys();
            if (this.playerPatch != null) {
                this.playerPatch.resetHolding();
            }
            ci.cancel();
        }
    }

    @Inject(method = "inputTick", at = @At("HEAD"))
    private void invincible_dmc$captureDmcJumpInput(Input input, CallbackInfo ci) {
        this.invincible_DMC$getEnemyStepController().captureInput(input);
    }

    @Inject(method = "inputTick", at = @At("TAIL"))
    private void invincible_dmc$handleDmcJumpActions(Input input, CallbackInfo ci) {
        // Without a player patch neither controller can act, so the tail handling is skipped.
        if (this.playerPatch == null) {
            return;
        }
        EnemyStepController enemyStepController = this.invincible_DMC$getEnemyStepController();
        // beginTick runs before either action, so the enemy-step controller is updated even on a
        // tick that the jump cancel ends early.
        enemyStepController.beginTick(this.player);
        // A successful jump cancel returns here, so at most one of the two jump actions fires per
        // tick.
        if (this.invincible_DMC$getJumpCancelController().tryExecute(input, this.player, this.playerPatch, this.tickSinceLastJump)) {
            return;
        }
        enemyStepController.tryExecute(input, this.player, this.playerPatch);
    }

    /**
     * Created on first use, then reused by this ControlEngine on every later tick.
     */
    @Unique
    private JumpCancelController invincible_DMC$getJumpCancelController() {
        if (this.invincible_DMC$jumpCancelController == null) {
            this.invincible_DMC$jumpCancelController = new JumpCancelController();
        }
        return this.invincible_DMC$jumpCancelController;
    }

    @Unique
    private EnemyStepController invincible_DMC$getEnemyStepController() {
        if (this.invincible_DMC$enemyStepController == null) {
            this.invincible_DMC$enemyStepController = new EnemyStepController();
        }
        return this.invincible_DMC$enemyStepController;
    }
}
