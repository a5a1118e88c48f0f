/*
 * Mirrors Epic Fight camera lock-on state into the local player's weapon-innate skill data. The
 * lock flag and a locked target id are pushed after every setLockOn and at the end of each
 * postClientTick, through one shared sync routine. dmc$forceSetFocusingEntity, declared by
 * IEpicFightCameraAPI, lets other code replace the focused entity and reuse the API's own
 * targeting message.
 */
package com.welrelio.invincible_dmc.mixin.epicfight.client;

import com.welrelio.invincible_dmc.gameassets.DMCSkillDataKeys;
import com.welrelio.invincible_dmc.impl.IEpicFightCameraAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.skill.SkillDataManager;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

@Mixin(value = EpicFightCameraAPI.class, remap = false)
public abstract class EpicFightCameraAPIMixin implements IEpicFightCameraAPI {

    @Shadow private LivingEntity focusingEntity;
    @Shadow private boolean lockingOnTarget;

    @Shadow
    private void sendTargeting(LivingEntity target) {}

    /**
     * Assigns the shadowed field directly and then calls sendTargeting with the same entity.
     * setLockOn is not involved, so lockingOnTarget keeps its current value.
     */
    @Override
    public void dmc$forceSetFocusingEntity(LivingEntity target) {
        this.focusingEntity = target;
        this.sendTargeting(target);
    }

    // 切换锁定后立即同步
    @Inject(method = "setLockOn", at = @At("RETURN"))
    private void invincible$syncCameraLockingOn(boolean flag, CallbackInfo ci) {
        invincible$syncLockOnSnapshot();
    }

    // 每个客户端 tick 结束时同步状态
    @Inject(method = "postClientTick", at = @At("RETURN"))
    private void invincible$updateLockOnSnapshot(CallbackInfo ci) {
        invincible$syncLockOnSnapshot();
    }

    @Unique
    private void invincible$syncLockOnSnapshot() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        LocalPlayerPatch playerPatch = EpicFightCapabilities.getEntityPatch(player, LocalPlayerPatch.class);
        if (playerPatch == null) return;
        SkillDataManager sdm = playerPatch.getSkill(SkillSlots.WEAPON_INNATE).getDataManager();
        if (sdm == null) return;

        // 同步 locking state（仅在值变化时发送）
        if (sdm.hasData(DMCSkillDataKeys.CAMERA_LOCKING_ON.get())) {
            if (sdm.getDataValue(DMCSkillDataKeys.CAMERA_LOCKING_ON.get()) != this.lockingOnTarget) {
                sdm.setDataSync(DMCSkillDataKeys.CAMERA_LOCKING_ON.get(), this.lockingOnTarget);
            }
        }

        // 同步目标 entity ID（-1 = 无可用目标）
        int targetId = -1;
        if (this.lockingOnTarget && this.focusingEntity != null
                && this.focusingEntity != player
                && this.focusingEntity.m_6084_()
                && !this.focusingEntity.m_213877_()
                && this.focusingEntity.m_9236_() == player.m_9236_()
                && !this.focusingEntity.m_5833_()
                && this.focusingEntity.m_6087_()
                && player.m_6779_(this.focusingEntity)) {
            targetId = this.focusingEntity.m_19879_();
        }
        if (sdm.hasData(DMCSkillDataKeys.CAMERA_LOCKED_TARGET_ID.get())) {
            if (sdm.getDataValue(DMCSkillDataKeys.CAMERA_LOCKED_TARGET_ID.get()) != targetId) {
                sdm.setDataSync(DMCSkillDataKeys.CAMERA_LOCKED_TARGET_ID.get(), targetId);
            }
        }
    }
}
