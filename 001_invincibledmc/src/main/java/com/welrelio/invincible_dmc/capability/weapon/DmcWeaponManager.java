/*
 * Static facade over a player's weapon state. Reads go to the YamatoPlayerState from its provider,
 * switching and action-chain questions are passed to WeaponSwitchCoordinator, and two sync methods
 * send the same SPWeaponState snapshot to different audiences. The snapshot joins the weapon
 * state, any pending switch transaction and the DMCPlayer action session into one packet.
 */
package com.welrelio.invincible_dmc.capability.weapon;

import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;
import com.welrelio.invincible_dmc.capability.DMCPlayerCapabilityProvider;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerState;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerStateProvider;
import com.welrelio.invincible_dmc.gameassets.DMCItems;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.server.SPWeaponState;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Static entry point to a player's weapon state. */
public final class DmcWeaponManager {
    private DmcWeaponManager() {}

    public static DmcWeaponType getActiveWeapon(Player player) {
        return YamatoPlayerStateProvider.get(player).getActiveWeapon();
    }

    public static boolean isActiveWeapon(Player player, DmcWeaponType weapon) {
        return getActiveWeapon(player) == weapon;
    }

    public static DmcWeaponType getRenderedWeapon(Player player) {
        return YamatoPlayerStateProvider.get(player).getRenderedWeapon();
    }

    /** The weapon a pending switch goes to, else the active one. */
    public static DmcWeaponType getRequestedWeapon(Player player) {
        YamatoPlayerState state = YamatoPlayerStateProvider.get(player);
        // The pending rendered weapon wins when set. For example, active YAMATO with BEOWULF
        // pending gives BEOWULF, and with nothing pending gives YAMATO.
        return state.getPendingRenderedWeapon() != null ? state.getPendingRenderedWeapon() : state.getActiveWeapon();
    }

    public static boolean isWeaponSwitchPending(Player player) {
        // Tests the pending switch transaction, which is a different field from the one
        // getRequestedWeapon reads.
        return YamatoPlayerStateProvider.get(player).getPendingWeaponSwitch() != null;
    }

    /** Only the arsenal lets its holder switch weapons. */
    public static boolean isArsenalItem(ItemStack stack) {
        // Compares the m_41720_ result by reference with the registered arsenal item, so stack
        // size and tags play no part. ARSENAL.get() needs item registration to have run.
        return stack.m_41720_() == DMCItems.ARSENAL.get();
    }

    public static boolean switchWeapon(ServerPlayer player, DmcWeaponType weapon, boolean suppressEntryTransition) {
        return WeaponSwitchCoordinator.requestSwitch(player, weapon, suppressEntryTransition);
    }

    public static boolean onActionSessionUpdated(ServerPlayerPatch playerPatch) {
        return WeaponSwitchCoordinator.onActionSessionUpdated(playerPatch);
    }

    public static boolean isActionInputClaimed(@Nullable PlayerPatch<?> playerPatch, DmcWeaponType weapon,
                                               WeaponActionType actionType, WeaponActionInput input) {
        return WeaponSwitchCoordinator.isActionInputClaimed(playerPatch, weapon, actionType, input);
    }

    public static boolean isActionChainActive(@Nullable PlayerPatch<?> playerPatch, DmcWeaponType weapon,
                                              WeaponActionType actionType) {
        return WeaponSwitchCoordinator.isActionChainActive(playerPatch, weapon, actionType);
    }

    /** A switch planned or committed: the player and everyone tracking them see the weapons. */
    public static void syncToTrackingAndSelf(ServerPlayer player) {
        // TRACKING_ENTITY_AND_SELF includes the player, so no separate send to them is needed.
        DMCNetwork.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), snapshot(player));
    }

    /** The action session changed: the player's own client gets it for its input. */
    public static void syncRuntimeState(ServerPlayer player) {
        // Only this player's connection gets the packet; other clients keep their last weapon
        // state until the next tracking sync.
        DMCNetwork.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), snapshot(player));
    }

    /**
     * Built at send time, so callers must change state first and sync afterwards.
     */
    private static SPWeaponState snapshot(ServerPlayer player) {
        YamatoPlayerState state = YamatoPlayerStateProvider.get(player);
        WeaponSwitchTransaction pending = state.getPendingWeaponSwitch();
        WeaponActionSession session = DMCPlayerCapabilityProvider.get(player).getActionSession();
        // Argument order must match SPWeaponState's constructor. Missing parts are sent as -1 for
        // weapon ids, node id, key index, type and stage; as 0 for the facet mask, revision and
        // step; and as 0L for session ids. Weapons go by networkId, but action type and stage go
        // by ordinal, so reordering WeaponActionType or WeaponActionStage constants changes what
        // is sent.
        return new SPWeaponState(player.m_19879_(), state.getWeaponSwitchSequence(), state.getWeaponSelectionSequence(),
                state.getActiveWeapon().networkId(), state.getRenderedWeapon().networkId(),
                pending != null ? pending.targetWeapon().networkId() : -1,
                pending != null ? pending.sourceWeapon().networkId() : -1,
                pending != null ? pending.pendingFacetMask() : 0,
                pending != null ? pending.barrierSessionId() : 0L,
                session != null ? session.sessionId() : 0L,
                session != null ? session.stageRevision() : 0,
                session != null ? session.actionStep() : 0,
                session != null ? session.ownerWeapon().networkId() : -1,
                session != null ? session.actionType().ordinal() : -1,
                session != null ? session.sourceNodeId() : -1,
                session != null ? session.inputKeyIndex() : -1,
                session != null ? session.stage().ordinal() : -1);
    }
}
