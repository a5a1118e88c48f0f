/*
 * Stores each player's clash settings on the server by UUID, with ClashSettings.DEFAULT for
 * players who never sent any. update accepts at most one change per 10 server ticks per player. A
 * player's entries are dropped on logout, and both maps are cleared when the server stops.
 */
package com.welrelio.invincible_dmc.skill.weapon_innate.vergil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "invincible_dmc")
public final class ClashPreferences {
    private static final Map<UUID, ClashSettings> SETTINGS = new HashMap<>();
    private static final Map<UUID, Long> LAST_UPDATES = new HashMap<>();

    private ClashPreferences() {}

    public static ClashSettings get(ServerPlayer player) {
        return SETTINGS.getOrDefault(player.m_20148_(), ClashSettings.DEFAULT);
    }

    public static void update(ServerPlayer player, ClashSettings settings) {
        long tick = player.f_8924_.m_129921_();
        Long lastTick = LAST_UPDATES.get(player.m_20148_());
        // A tick earlier than the last update is accepted. For example, with the last update at
        // 100, updates at 101 through 109 are ignored and 110 is stored.
        if (lastTick != null && tick >= lastTick && tick - lastTick < 10L) return;
        SETTINGS.put(player.m_20148_(), settings);
        LAST_UPDATES.put(player.m_20148_(), tick);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only runs on the server side.
        if (!event.getEntity().m_9236_().m_5776_()) {
            SETTINGS.remove(event.getEntity().m_20148_());
            LAST_UPDATES.remove(event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clears the static maps so a later server in the same process starts with no stored
        // settings.
        SETTINGS.clear();
        LAST_UPDATES.clear();
    }
}
