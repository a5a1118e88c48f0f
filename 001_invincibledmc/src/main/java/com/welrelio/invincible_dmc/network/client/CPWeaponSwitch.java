/*
 * Requests a switch to a DMC weapon, sent as the weapon type's network id plus a flag that
 * suppresses the entry transition. On the server thread the handler maps the id back with
 * DmcWeaponType.byNetworkId. It logs the player's active, rendered and requested weapons and
 * whether a switch is pending, cancels any pending doppelganger summon, then calls
 * DmcWeaponManager.switchWeapon. A second log line records whether the switch was accepted, along
 * with the state afterwards.
 */
package com.welrelio.invincible_dmc.network.client;

import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;
import com.welrelio.invincible_dmc.capability.doppelganger.DoppelgangerBindingService;
import com.welrelio.invincible_dmc.capability.weapon.DmcWeaponManager;
import com.welrelio.invincible_dmc.utils.DMCLog;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record CPWeaponSwitch(int targetWeaponId, boolean suppressEntryTransition) {
    /**
     * This constructor is for senders that hold a DmcWeaponType; only its networkId is stored, so
     * the record carries a plain int.
     */
    public CPWeaponSwitch(DmcWeaponType targetWeapon, boolean suppressEntryTransition) {
        this(targetWeapon.networkId(), suppressEntryTransition);
    }

    public static void encode(CPWeaponSwitch packet, FriendlyByteBuf buffer) {
        // The id is written before the boolean, and decode reads them in the same order.
        buffer.m_130130_(packet.targetWeaponId);
        buffer.writeBoolean(packet.suppressEntryTransition);
    }

    public static CPWeaponSwitch decode(FriendlyByteBuf buffer) {
        return new CPWeaponSwitch(buffer.m_130242_(), buffer.readBoolean());
    }

    public static void handle(CPWeaponSwitch packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) {
                DMCLog.warn(
                        DMCLog.Category.WEAPON_INPUT,
                        "stage=C2S_RECEIVE packet=CPWeaponSwitch result=REJECT reason=null_sender raw_target={} suppress_entry={}",
                        packet.targetWeaponId,
                        packet.suppressEntryTransition);
                return;
            }
            // The raw id is logged beside the mapped weapon, so an id that maps unexpectedly can
            // still be traced.
            DmcWeaponType targetWeapon = DmcWeaponType.byNetworkId(packet.targetWeaponId);
            DMCLog.info(
                    DMCLog.Category.WEAPON_INPUT,
                    "stage=C2S_RECEIVE packet=CPWeaponSwitch result=BEGIN player={} uuid={} tick={} raw_target={} target={} suppress_entry={} selected={} rendered={} requested={} pending={}",
                    sender.m_36316_().getName(),
                    sender.m_20148_(),
                    sender.f_19797_,
                    packet.targetWeaponId,
                    targetWeapon,
                    packet.suppressEntryTransition,
                    DmcWeaponManager.getActiveWeapon(sender),
                    DmcWeaponManager.getRenderedWeapon(sender),
                    DmcWeaponManager.getRequestedWeapon(sender),
                    DmcWeaponManager.isWeaponSwitchPending(sender));
            // Any pending summon is cancelled before the switch is attempted, and it stays
            // cancelled even if switchWeapon rejects the request.
            DoppelgangerBindingService.cancelPendingSummon(sender);
            // The returned flag only chooses the ACCEPTED or REJECTED label in the next log line;
            // nothing else in this handler depends on it.
            boolean accepted = DmcWeaponManager.switchWeapon(
                    sender,
                    targetWeapon,
                    packet.suppressEntryTransition);
            // The same state fields as the BEGIN line are logged again, so the two lines can be
            // compared to see what the switch changed.
            DMCLog.info(
                    DMCLog.Category.WEAPON_INPUT,
                    "stage=C2S_RECEIVE packet=CPWeaponSwitch result={} player={} tick={} target={} selected={} rendered={} requested={} pending={}",
                    accepted ? "ACCEPTED" : "REJECTED",
                    sender.m_36316_().getName(),
                    sender.f_19797_,
                    targetWeapon,
                    DmcWeaponManager.getActiveWeapon(sender),
                    DmcWeaponManager.getRenderedWeapon(sender),
                    DmcWeaponManager.getRequestedWeapon(sender),
                    DmcWeaponManager.isWeaponSwitchPending(sender));
        });
        // Marked handled as soon as the work is queued, before the switch runs.
        context.setPacketHandled(true);
    }
}
