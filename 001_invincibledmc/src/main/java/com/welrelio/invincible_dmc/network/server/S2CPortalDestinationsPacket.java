/*
 * Only holds the WaystoneEntry record, one offered waystone destination; the private constructor
 * keeps the class itself from being instantiated elsewhere.
 */
package com.welrelio.invincible_dmc.network.server;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Destinations offered to a portal traveller. */
public final class S2CPortalDestinationsPacket {
    /** A waystone the player can travel to: its id, dimension and position. */
    public record WaystoneEntry(UUID uid, ResourceKey<Level> dimension, BlockPos pos) {}

    private S2CPortalDestinationsPacket() {}
}
