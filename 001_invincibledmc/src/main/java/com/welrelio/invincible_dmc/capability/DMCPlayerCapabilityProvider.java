package com.welrelio.invincible_dmc.capability;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

/**
 * Attaches one DMCPlayer to each player object, so the server player and the client's copy keep
 * their own. Never returns null.
 */
public final class DMCPlayerCapabilityProvider {
    private static final Map<Player, DMCPlayer> PLAYERS = new WeakHashMap<>();

    private DMCPlayerCapabilityProvider() {}

    public static synchronized DMCPlayer get(Player player) {
        return PLAYERS.computeIfAbsent(player, key -> new DMCPlayer());
    }
}
