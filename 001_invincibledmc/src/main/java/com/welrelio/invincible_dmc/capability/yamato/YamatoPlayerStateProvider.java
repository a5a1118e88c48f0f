/*
 * Lazily creates one YamatoPlayerState per Player object in a weak-keyed map, so a state lasts
 * only while its player is reachable. get is synchronized, so two concurrent first lookups cannot
 * create two states.
 */
package com.welrelio.invincible_dmc.capability.yamato;

import com.google.common.collect.MapMaker;

import java.util.Map;

import net.minecraft.world.entity.player.Player;

/**
 * Attaches one YamatoPlayerState to each player object, so the server player and the client's copy
 * keep their own (weak identity keys: the two copies of a player are equal entities).
 */
public final class YamatoPlayerStateProvider {
    private static final Map<Player, YamatoPlayerState> STATES = new MapMaker().weakKeys().makeMap();

    private YamatoPlayerStateProvider() {}

    /** EMPTY for no player. */
    public static synchronized YamatoPlayerState get(Player player) {
        return player == null ? YamatoPlayerState.EMPTY : STATES.computeIfAbsent(player, key -> new YamatoPlayerState());
    }
}
