/*
 * Lazy lookup table: get makes a DMCPlayer for a player object on first request and returns that
 * same one afterwards.
 */
package com.welrelio.invincible_dmc.capability;

import com.google.common.collect.MapMaker;

import java.util.Map;

import net.minecraft.world.entity.player.Player;

/**
 * Attaches one DMCPlayer to each player object, so the server player and the client's copy keep
 * their own (weak identity keys: the two copies of a player are equal entities). Never returns null.
 */
public final class DMCPlayerCapabilityProvider {
    /**
     * Guava weak keys compare by identity and let an entry go once its player is no longer
     * reachable.
     */
    private static final Map<Player, DMCPlayer> PLAYERS = new MapMaker().weakKeys().makeMap();

    private DMCPlayerCapabilityProvider() {}

    public static synchronized DMCPlayer get(Player player) {
        return PLAYERS.computeIfAbsent(player, key -> new DMCPlayer());
    }
}
