package com.welrelio.invincible_dmc.capability.yamato;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

/**
 * Attaches one YamatoPlayerState to each player object, so the server player and the client's copy
 * keep their own.
 */
public final class YamatoPlayerStateProvider {
    private static final Map<Player, YamatoPlayerState> STATES = new WeakHashMap<>();

    private YamatoPlayerStateProvider() {}

    public static synchronized YamatoPlayerState get(Player player) {
        return STATES.computeIfAbsent(player, key -> new YamatoPlayerState());
    }
}
