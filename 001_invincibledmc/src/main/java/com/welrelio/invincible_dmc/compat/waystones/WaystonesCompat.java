package com.welrelio.invincible_dmc.compat.waystones;

import com.welrelio.invincible_dmc.network.server.S2CPortalDestinationsPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Waystones as portal destinations. Callers only come here when the Waystones mod is loaded; this
 * build does not compile against Waystones, so no waystone is known and none can be reached.
 */
public final class WaystonesCompat {
    private WaystonesCompat() {}

    public static List<S2CPortalDestinationsPacket.WaystoneEntry> getPortalDestinations(ServerPlayer player) { return List.of(); }

    public static boolean teleportToWaystone(ServerPlayer player, UUID waystone) { return false; }
}
