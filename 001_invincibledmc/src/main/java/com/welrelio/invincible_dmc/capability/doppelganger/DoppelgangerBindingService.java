/*
 * Stateless doppelganger helpers. cancelPendingSummon returns without reading or changing the
 * player, so calling it any number of times has no effect.
 */
package com.welrelio.invincible_dmc.capability.doppelganger;

import net.minecraft.server.level.ServerPlayer;

/** Binds doppelgangers to the players who summon them. */
public final class DoppelgangerBindingService {
    private DoppelgangerBindingService() {}

    /**
     * Drops a summon the player asked for that has not spawned yet. Nothing in the mod summons a
     * doppelganger with a delay yet, so there is never one to drop.
     */
    public static void cancelPendingSummon(ServerPlayer player) {
    }
}
