package com.welrelio.invincible_dmc.client.input;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

/**
 * Input state the server holds for each player from the client's input packets. Keyed by UUID
 * only, so it is safe to use on either side.
 */
public final class PlayerInputState {
    private static final Map<UUID, PlayerInputState> REMOTE = new ConcurrentHashMap<>();

    private PlayerInputState() {}

    /** Forgets everything held for the player, so no held input carries over. */
    public static void remove(Player player) { REMOTE.remove(player.m_20148_()); }
}
