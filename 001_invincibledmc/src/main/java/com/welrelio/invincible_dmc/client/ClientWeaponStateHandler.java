/*
 * Applies a server weapon-state snapshot on the client. It resolves the target player and drops
 * the snapshot when there is no client level, no matching player, no weapon runtime, or when the
 * snapshot's sequence is older than the local switch sequence. Otherwise it mirrors the action
 * session and passes the selected, rendered and pending weapons to ClientWeaponRenderManager. If
 * that reports a change for the local player, it reconciles the Epic Fight innate combo root and,
 * on selection changes, resets DMComboEngine. Each stage is logged under WEAPON_SYNC with the
 * packet sequence, so drops and applications can be matched up.
 */
package com.welrelio.invincible_dmc.client;

import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;
import com.welrelio.invincible_dmc.capability.DMCPlayer;
import com.welrelio.invincible_dmc.capability.DMCPlayerCapabilityProvider;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionSession;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerState;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerStateProvider;
import com.welrelio.invincible_dmc.client.input.DMComboEngine;
import com.welrelio.invincible_dmc.network.server.SPWeaponState;
import com.welrelio.invincible_dmc.skill.weapon_innate.ComboBasicAttack;
import com.welrelio.invincible_dmc.utils.DMCLog;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

@OnlyIn(Dist.CLIENT)
public final class ClientWeaponStateHandler {
    /**
     * Private constructor, since the class only holds the static packet handler.
     */
    private ClientWeaponStateHandler() {
    }

    /**
     * Runs the whole receive path in order: validate, decode weapon ids, mirror the action
     * session, apply the render state, then correct the combo state and log.
     */
    public static void handle(SPWeaponState packet) {
        Minecraft mc = Minecraft.m_91087_();
        DMCLog.info(DMCLog.Category.WEAPON_SYNC,
                "stage=S2C_RECEIVE result=BEGIN entity_id={} sequence={} active_id={} rendered_id={} pending_id={} " +
                        "pending_source_id={} pending_facets={} barrier_session={} action_session_id={} " +
                        "action_revision={} action_step={}",
                packet.entityId(), packet.sequence(), packet.activeWeaponId(), packet.renderedWeaponId(),
                packet.pendingWeaponId(), packet.pendingSourceWeaponId(), packet.pendingFacetMask(),
                packet.barrierSessionId(), packet.actionSessionId(),
                packet.actionStageRevision(), packet.actionStep());
        // The entity id must resolve to a Player in the current client level; any other entity
        // type is dropped the same way as a missing one.
        if (mc.f_91073_ == null || !(mc.f_91073_.m_6815_(packet.entityId()) instanceof Player player)) {
            DMCLog.info(DMCLog.Category.WEAPON_SYNC,
                    "stage=S2C_RECEIVE result=DROP entity_id={} sequence={} reason={}",
                    packet.entityId(), packet.sequence(),
                    mc.f_91073_ == null ? "missing_client_level" : "missing_player_entity");
            return;
        }

        YamatoPlayerState state = YamatoPlayerStateProvider.get(player);
        // EMPTY is the provider's marker for a player without weapon runtime state, so there is
        // nothing to apply the snapshot to.
        if (state == YamatoPlayerState.EMPTY) {
            DMCLog.info(DMCLog.Category.WEAPON_SYNC,
                    "stage=S2C_RECEIVE result=DROP player={} entity_id={} sequence={} reason=missing_weapon_runtime",
                    player.m_36316_().getName(), packet.entityId(), packet.sequence());
            return;
        }
        // Only strictly older snapshots are rejected: with a local sequence of 7, packet 7 is
        // applied and packet 6 is dropped.
        if (packet.sequence() < state.getWeaponSwitchSequence()) {
            DMCLog.info(DMCLog.Category.WEAPON_SYNC,
                    "stage=S2C_RECEIVE result=DROP player={} entity_id={} packet_sequence={} local_sequence={} " +
                            "reason=stale_snapshot selected={} rendered={} pending={}",
                    player.m_36316_().getName(), packet.entityId(), packet.sequence(),
                    state.getWeaponSwitchSequence(), state.getActiveWeapon(), state.getRenderedWeapon(),
                    state.getPendingWeaponSwitch());
            return;
        }

        DmcWeaponType selected = DmcWeaponType.byNetworkId(packet.activeWeaponId());
        DmcWeaponType rendered = DmcWeaponType.byNetworkId(packet.renderedWeaponId());
        // A negative pending id means no switch is in flight, which is passed on as null.
        DmcWeaponType pending = packet.pendingWeaponId() >= 0 ? DmcWeaponType.byNetworkId(packet.pendingWeaponId()) : null;
        // A negative source id falls back to the selected weapon, so an active id of 2 with a
        // source of -1 gives the type for id 2 as the source.
        DmcWeaponType pendingSource = packet.pendingSourceWeaponId() >= 0 ?
                DmcWeaponType.byNetworkId(packet.pendingSourceWeaponId()) : selected;
        DMCPlayer dmcPlayer = DMCPlayerCapabilityProvider.get(player);
        // Captured before the mirror is installed so the final log can show the session before and
        // after this packet.
        WeaponActionSession beforeSession = dmcPlayer.getActionSession();
        dmcPlayer.setActionSessionMirror(packet.createActionMirror());
        ClientWeaponRenderManager.ApplyResult result =
                ClientWeaponRenderManager.applyServerState(player, selected, rendered, pending, pendingSource,
                        packet.pendingFacetMask(), packet.barrierSessionId(), packet.sequence());
        // The selection sequence is copied from the packet after the render state has been
        // applied.
        state.setWeaponSelectionSequence(packet.selectionSequence());
        boolean comboRootCorrected = false;
        // Combo correction runs only for the local player; remote players only get the weapon and
        // render state update.
        if ((result.activeWeaponChanged() || result.renderedWeaponChanged()) && player == mc.f_91074_) {
            PlayerPatch<?> playerPatch = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
            if (playerPatch != null) {
                SkillContainer innate = playerPatch.getSkill(SkillSlots.WEAPON_INNATE);
                // Only an innate ComboBasicAttack is reconciled. The reason names
                // SELECTION_CHANGED whenever the active weapon changed, even if the rendered
                // weapon changed as well.
                if (innate != null && !innate.isEmpty() && innate.getSkill() instanceof ComboBasicAttack combo) {
                    comboRootCorrected = combo.reconcileComboRootWithWeaponState(innate,
                            result.activeWeaponChanged() ? "SELECTION_CHANGED" : "PRESENTATION_CHANGED");
                }
            }
            // The combo engine is reset only on a selection change, not when only the presentation
            // changed.
            if (result.activeWeaponChanged()) {
                DMComboEngine.resetForWeaponStateChange(selected);
            }
        }
        // In this log, requested falls back to the active weapon when no rendered weapon is
        // pending, and the logic node and root ids are -1 when there is no current node.
        DMCLog.info(DMCLog.Category.WEAPON_SYNC,
                "stage=S2C_RECEIVE result=APPLIED player={} entity_id={} local_player={} sequence={} selected={} " +
                        "rendered={} requested={} pending={} active_changed={} rendered_changed={} " +
                        "combo_root_corrected={} logic_node={} logic_root={} action_before={} action_after={}",
                player.m_36316_().getName(), packet.entityId(), player == mc.f_91074_,
                state.getWeaponSwitchSequence(), state.getActiveWeapon(), state.getRenderedWeapon(),
                state.getPendingRenderedWeapon() != null ? state.getPendingRenderedWeapon() : state.getActiveWeapon(),
                state.getPendingWeaponSwitch(), result.activeWeaponChanged(), result.renderedWeaponChanged(),
                comboRootCorrected,
                dmcPlayer.getCurrentLogicNode() != null ? dmcPlayer.getCurrentLogicNode().getId() : -1,
                dmcPlayer.getCurrentLogicNode() != null ? dmcPlayer.getCurrentLogicNode().getRootNode().getId() : -1,
                beforeSession, dmcPlayer.getActionSession());
    }

}
