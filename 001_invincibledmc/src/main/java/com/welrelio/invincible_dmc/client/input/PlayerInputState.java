/*
 * Stores, per player UUID, the key mask and context flag that player's client last sent, plus the
 * tick when each of 32 bit slots went down and its press sequence. update is the only writer; the
 * getters read that snapshot and report up, 0 or inactive for unknown players or out-of-range
 * bits. The map is concurrent, and an entry is dropped when its player logs out.
 */
package com.welrelio.invincible_dmc.client.input;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server side: each player's keys as their client last reported them. Input slots: bits 0..3 the
 * movement directions, 4 jump, 9..12 the combo keys KEY_1..KEY_4. Held time counts the player's
 * ticks since the key went down; a combo key's press sequence is the client's number for that press.
 */
@Mod.EventBusSubscriber(modid = InvincibleMod_DMC.MODID)
public final class PlayerInputState {
    public static final int COMBO_KEY_BIT = 9;

    private static final class Remote {
        private boolean active;
        private int held;
        /**
         * Indexed by bit slot; downSince holds the player's f_19797_ value from the tick the key
         * went down.
         */
        private final int[] downSince = new int[32];
        private final long[] pressSequences = new long[32];
    }

    private static final Map<UUID, Remote> REMOTE = new ConcurrentHashMap<>();

    private PlayerInputState() {}

    /** A key newly down, or pressed again under a new sequence, starts its held time now. */
    public static void update(ServerPlayer player, boolean active, int held, long[] comboPressSequences) {
        Remote remote = REMOTE.computeIfAbsent(player.m_20148_(), id -> new Remote());
        for (int bit = 0; bit < 32; bit++) {
            int combo = bit - COMBO_KEY_BIT;
            // Only slots 9..12 map into comboPressSequences; every other slot, or a combo slot
            // past the array's end, gets sequence 0, so a repeated press of a movement key shows
            // only through the mask.
            long sequence = combo >= 0 && combo < comboPressSequences.length ? comboPressSequences[combo] : 0L;
            boolean down = (held & 1 << bit) != 0;
            // A combo key held in both reports but with a new sequence was released and pressed
            // again between packets; restarting downSince here keeps the second press from
            // inheriting the first one's held time.
            if (down && ((remote.held & 1 << bit) == 0 || remote.pressSequences[bit] != sequence)) {
                remote.downSince[bit] = player.f_19797_;
            }
            // Stored even for keys that are up, so the next report compares against the latest
            // sequence.
            remote.pressSequences[bit] = sequence;
        }
        remote.active = active;
        remote.held = held;
    }

    public static boolean isRemoteDown(Player player, int bit) {
        Remote remote = REMOTE.get(player.m_20148_());
        return remote != null && bit >= 0 && bit < 32 && (remote.held & 1 << bit) != 0;
    }

    /** Ticks the key has been held, counting the tick it went down; 0 while it is up. */
    public static int getRemoteHeldTicks(Player player, int bit) {
        // Example: with f_19797_ at 100 when the key went down and 102 now, this returns 102 - 100
        // + 1 = 3.
        return isRemoteDown(player, bit) ? player.f_19797_ - REMOTE.get(player.m_20148_()).downSince[bit] + 1 : 0;
    }

    public static long getRemotePressSequence(Player player, int bit) {
        Remote remote = REMOTE.get(player.m_20148_());
        return remote == null || bit < 0 || bit >= 32 ? 0L : remote.pressSequences[bit];
    }

    /** Whether the client takes combo input now (in game, no screen open, window focused). */
    public static boolean isRemoteContextActive(ServerPlayer player) {
        Remote remote = REMOTE.get(player.m_20148_());
        return remote != null && remote.active;
    }

    public static void remove(Player player) {
        REMOTE.remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the entry only when m_5776_ is false for the player's level; without this the
        // map would keep a Remote for every UUID that ever reported.
        if (!event.getEntity().m_9236_().m_5776_()) remove(event.getEntity());
    }
}
