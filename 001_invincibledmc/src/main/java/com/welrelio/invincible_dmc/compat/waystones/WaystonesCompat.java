/*
 * Turns the waystones a player has activated into portal destination entries, and teleports the
 * player to one of them by id. Both methods ask the Waystones API for the player's activated list
 * afresh on every call.
 */
package com.welrelio.invincible_dmc.compat.waystones;

import com.welrelio.invincible_dmc.network.server.S2CPortalDestinationsPacket;

import java.util.List;
import java.util.UUID;

import net.blay09.mods.waystones.api.IWaystone;
import net.blay09.mods.waystones.api.WaystonesAPI;
import net.minecraft.server.level.ServerPlayer;

/**
 * Waystones as portal destinations: the waystones the player has activated, and the Waystones
 * teleport to one of them. Callers only come here when the Waystones mod is loaded.
 */
public final class WaystonesCompat {
    private WaystonesCompat() {}

    public static List<S2CPortalDestinationsPacket.WaystoneEntry> getPortalDestinations(ServerPlayer player) {
        // One entry per activated waystone, holding its uid, dimension and position in the API's
        // order; a player with none gets an empty list.
        return WaystonesAPI.getActivatedWaystones(player).stream()
                .map(waystone -> new S2CPortalDestinationsPacket.WaystoneEntry(waystone.getWaystoneUid(), waystone.getDimension(), waystone.getPos())).toList();
    }

    /** False when the player knows no waystone with this id, or the teleport fails. */
    public static boolean teleportToWaystone(ServerPlayer player, UUID waystone) {
        // A uid missing from the player's activated list never reaches the teleport call.
        for (IWaystone known : WaystonesAPI.getActivatedWaystones(player)) {
            if (known.getWaystoneUid().equals(waystone)) return WaystonesAPI.teleportPlayerToWaystone(player, known);
        }
        return false;
    }
}
