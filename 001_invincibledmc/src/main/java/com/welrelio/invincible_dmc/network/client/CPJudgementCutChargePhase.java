/*
 * Carries a Judgement Cut charge phase, as a raw integer id, from client to server. On receipt the
 * server thread maps the id to a JudgementCutChargePhase and then checks, in turn, for a sender,
 * an Epic Fight server patch, a weapon-innate slot holding a VergilSkill, and a DMC player
 * capability. The first check that fails logs a REJECT line with its reason and stops. Only when
 * every check passes is JudgementCutWeaponAction.onChargePhaseChanged called, followed by an
 * ACCEPTED log line.
 */
package com.welrelio.invincible_dmc.network.client;

import com.welrelio.invincible_dmc.api.skill.JudgementCutChargePhase;
import com.welrelio.invincible_dmc.capability.DMCPlayer;
import com.welrelio.invincible_dmc.capability.DMCPlayerCapabilityProvider;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.JudgementCutWeaponAction;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.VergilSkill;
import com.welrelio.invincible_dmc.utils.DMCLog;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Wire carrier for Judgement Cut charge phase changes sent to the server. */
public record CPJudgementCutChargePhase(int phaseId) {
    public static void encode(CPJudgementCutChargePhase packet, FriendlyByteBuf buffer) {
        // Only the raw id is written; it is mapped to the enum on the server, so encode and decode
        // stay a single matching field.
        buffer.m_130130_(packet.phaseId);
    }

    public static CPJudgementCutChargePhase decode(FriendlyByteBuf buffer) {
        return new CPJudgementCutChargePhase(buffer.m_130242_());
    }

    public static void handle(CPJudgementCutChargePhase packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) {
                DMCLog.warn(
                        DMCLog.Category.WEAPON_INPUT,
                        "stage=C2S_RECEIVE packet=CPJudgementCutChargePhase result=REJECT reason=null_sender raw_phase={}",
                        packet.phaseId);
                return;
            }
            // The id is mapped before any validation so that the BEGIN log can show the raw value
            // and the mapped phase side by side.
            JudgementCutChargePhase phase = JudgementCutChargePhase.byNetworkId(packet.phaseId);
            DMCLog.info(
                    DMCLog.Category.WEAPON_INPUT,
                    "stage=C2S_RECEIVE packet=CPJudgementCutChargePhase result=BEGIN player={} uuid={} tick={} raw_phase={} phase={}",
                    sender.m_36316_().getName(),
                    sender.m_20148_(),
                    sender.f_19797_,
                    packet.phaseId,
                    phase);
            ServerPlayerPatch serverPlayerPatch = EpicFightCapabilities.getEntityPatch(sender, ServerPlayerPatch.class);
            // Without the server patch there is no skill slot to read, so the phase change stops
            // here.
            if (serverPlayerPatch == null) {
                DMCLog.info(
                        DMCLog.Category.WEAPON_INPUT,
                        "stage=C2S_RECEIVE packet=CPJudgementCutChargePhase result=REJECT player={} tick={} reason=missing_server_patch phase={}",
                        sender.m_36316_().getName(),
                        sender.f_19797_,
                        phase);
                return;
            }
            SkillContainer weaponInnate = serverPlayerPatch.getSkill(SkillSlots.WEAPON_INNATE);
            // A null, empty or non-Vergil slot rejects the change; the log prints the skill only
            // when the container is non-null and non-empty and otherwise prints "none", so
            // building the log line cannot throw.
            if (weaponInnate == null
                    || weaponInnate.isEmpty()
                    || !(weaponInnate.getSkill() instanceof VergilSkill)) {
                DMCLog.info(
                        DMCLog.Category.WEAPON_INPUT,
                        "stage=C2S_RECEIVE packet=CPJudgementCutChargePhase result=REJECT player={} tick={} reason=invalid_weapon_innate phase={} container={} skill={}",
                        sender.m_36316_().getName(),
                        sender.f_19797_,
                        phase,
                        weaponInnate,
                        weaponInnate != null && !weaponInnate.isEmpty() ? weaponInnate.getSkill() : "none");
                return;
            }
            DMCPlayer dmcPlayer = DMCPlayerCapabilityProvider.get(sender);
            // DMCPlayer.EMPTY is compared by identity as the provider's marker for a missing
            // capability.
            if (dmcPlayer == DMCPlayer.EMPTY) {
                DMCLog.info(
                        DMCLog.Category.WEAPON_INPUT,
                        "stage=C2S_RECEIVE packet=CPJudgementCutChargePhase result=REJECT player={} tick={} reason=missing_dmc_capability phase={}",
                        sender.m_36316_().getName(),
                        sender.f_19797_,
                        phase);
                return;
            }

            // Reached only after all the checks above pass; the action session is logged after the
            // call, so the log shows the state the call left behind.
            JudgementCutWeaponAction.onChargePhaseChanged(weaponInnate, dmcPlayer, phase);
            DMCLog.info(
                    DMCLog.Category.WEAPON_INPUT,
                    "stage=C2S_RECEIVE packet=CPJudgementCutChargePhase result=ACCEPTED player={} tick={} phase={} action_session={}",
                    sender.m_36316_().getName(),
                    sender.f_19797_,
                    phase,
                    dmcPlayer.getActionSession());
        });
        // Set on the network thread as soon as the work is queued; a rejection inside the queued
        // task does not change it.
        context.setPacketHandled(true);
    }
}
