/*
 * Hooks the head of three server packet handlers: movement, player action and selected hotbar
 * slot. Each handler first makes sure it is running on the server thread, then cancels vanilla
 * handling while PortalTravelManager reports the player as travelling. Cancelled packets are
 * dropped rather than queued, so client input sent during travel is lost.
 */
package com.welrelio.invincible_dmc.mixin;

import com.welrelio.invincible_dmc.entity.portal.PortalTravelManager;

import net.minecraft.network.protocol.PacketUtils;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drops movement, action and held-slot packets from players that are travelling through a portal.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class PortalTravelServerMovementMixin {
    /**
     * Shadow of the listener's player field; every handler reads it to find its world and check
     * its travel state.
     */
    @Shadow public ServerPlayer f_9743_;

    @Inject(method = "handleMovePlayer", at = @At("HEAD"), cancellable = true)
    private void portalMove(ServerboundMovePlayerPacket packet, CallbackInfo ci) {
        // As in the vanilla handlers, this PacketUtils call moves handling onto the server thread
        // before any check is made. Without it, isTravelling would be read from the network
        // thread.
        PacketUtils.m_131359_(packet, (ServerGamePacketListenerImpl) (Object) this, f_9743_.m_284548_());
        // Cancelling at the head skips the whole vanilla handler, so the server keeps the player's
        // position, actions and selected slot unchanged.
        if (PortalTravelManager.isTravelling(f_9743_)) {
            ci.cancel();
        }
    }

    @Inject(method = "handlePlayerAction", at = @At("HEAD"), cancellable = true)
    private void portalAction(ServerboundPlayerActionPacket packet, CallbackInfo ci) {
        PacketUtils.m_131359_(packet, (ServerGamePacketListenerImpl) (Object) this, f_9743_.m_284548_());
        if (PortalTravelManager.isTravelling(f_9743_)) {
            ci.cancel();
        }
    }

    @Inject(method = "handleSetCarriedItem", at = @At("HEAD"), cancellable = true)
    private void portalSlot(ServerboundSetCarriedItemPacket packet, CallbackInfo ci) {
        PacketUtils.m_131359_(packet, (ServerGamePacketListenerImpl) (Object) this, f_9743_.m_284548_());
        if (PortalTravelManager.isTravelling(f_9743_)) {
            ci.cancel();
        }
    }
}
