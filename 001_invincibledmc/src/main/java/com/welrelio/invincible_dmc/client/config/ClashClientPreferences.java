/*
 * Keeps a separate copy of the clash preferences for each account inside the client config and
 * sends the current settings to the server. At the end of every twentieth client tick, or at once
 * when the connection or player changes, onTick activates the current account, saves its profile
 * if it changed, and sends the settings when they differ from the last sent. activateAccount swaps
 * the live config values when the account changes. The static last* fields carry state between
 * ticks.
 */
package com.welrelio.invincible_dmc.client.config;

import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPClashPreferences;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ClashSettings;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT)
public final class ClashClientPreferences {
    private static ClientPacketListener lastConnection;
    private static UUID lastPlayer;
    private static ClashSettings lastSent;
    private static ClashProfile lastSaved;
    private static int ticks;

    private ClashClientPreferences() {
    }

    public static ClashProfile capture(UUID playerId) {
        return new ClashProfile(playerId, ClashClientConfig.settings(), ClashClientConfig.CAMERA_ENABLED.get(),
                ClashClientConfig.ZOOM.get(), ClashClientConfig.ZOOM_IN.get(), ClashClientConfig.ZOOM_HOLD.get());
    }

    private static void apply(ClashProfile profile) {
        ClashSettings settings = profile.settings();
        ClashClientConfig.ENABLED.set(settings.enabled());
        ClashClientConfig.DURATION.set(settings.durationTicks());
        ClashClientConfig.HOLD.set(settings.holdTicks());
        // Going through the string keeps the decimal value: 0.12f widened directly gives
        // 0.11999999731779099, but through Float.toString it stays 0.12.
        ClashClientConfig.MIN_SPEED.set(Double.parseDouble(Float.toString(settings.minimumSpeed())));
        ClashClientConfig.COOLDOWN.set(settings.cooldownTicks());
        ClashClientConfig.RADIUS.set(settings.radius());
        ClashClientConfig.DELAY.set(settings.delayTicks());
        ClashClientConfig.CAMERA_ENABLED.set(profile.cameraEnabled());
        ClashClientConfig.ZOOM.set(profile.zoom());
        ClashClientConfig.ZOOM_IN.set(profile.zoomIn());
        ClashClientConfig.ZOOM_HOLD.set(profile.zoomHold());
    }

    /**
     * Malformed entries are dropped, a later entry with the same id replaces an earlier one, and
     * insertion order is kept.
     */
    private static LinkedHashMap<UUID, ClashProfile> profiles() {
        LinkedHashMap<UUID, ClashProfile> result = new LinkedHashMap<>();
        for (String value : ClashClientConfig.PROFILES.get()) {
            ClashProfile profile = ClashProfile.decode(value);
            if (profile != null) result.put(profile.playerId(), profile);
        }
        return result;
    }

    private static void store(ClashProfile profile) {
        LinkedHashMap<UUID, ClashProfile> profiles = profiles();
        profiles.put(profile.playerId(), profile);
        // The whole list is rewritten, which also removes entries that failed to decode.
        ClashClientConfig.PROFILES.set(profiles.values().stream().map(ClashProfile::encode).toList());
    }

    public static void activateAccount(UUID playerId) {
        String previous = ClashClientConfig.ACTIVE_PLAYER.get();
        if (previous.equals(playerId.toString())) return;

        // On first use no account is active, so the current values are kept as this account's
        // profile; otherwise the previous account's values are saved (an unparsable id skips the
        // save) and the new account's profile or the defaults are loaded.
        if (!previous.isEmpty()) {
            try {
                store(capture(UUID.fromString(previous)));
            } catch (IllegalArgumentException ignored) {
            }
            apply(profiles().getOrDefault(playerId, ClashProfile.defaults(playerId)));
        }
        ClashClientConfig.ACTIVE_PLAYER.set(playerId.toString());
        // Captured after apply, so this matches the values just loaded.
        lastSaved = capture(playerId);
        store(lastSaved);
        ClashClientConfig.SPEC.save();
        // Clearing lastSent forces the next tick to resend the settings.
        lastSent = null;
    }

    public static UUID activateCurrentAccount() {
        User user = Minecraft.m_91087_().m_91094_();
        UUID account = user.m_240411_();
        if (account == null) {
            // With no account id, a name-based UUID is used, so the same offline name always maps
            // to the same profile.
            account = UUID.nameUUIDFromBytes(("OfflinePlayer:" + user.m_92546_()).getBytes(StandardCharsets.UTF_8));
        }
        // Before the config loads, nothing is activated, but the id is still returned.
        if (ClashClientConfig.SPEC.isLoaded()) activateAccount(account);
        return account;
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !ClashClientConfig.SPEC.isLoaded()) return;
        Minecraft minecraft = Minecraft.m_91087_();
        ClientPacketListener connection = minecraft.m_91403_();
        UUID player = minecraft.f_91074_ == null ? null : minecraft.f_91074_.m_20148_();
        boolean connectionChanged = connection != lastConnection || !Objects.equals(player, lastPlayer);
        // Without a connection or player change, work happens only when the counter is a multiple
        // of 20, about once a second.
        if ((++ticks % 20) != 0 && !connectionChanged) return;

        UUID account = activateCurrentAccount();
        ClashProfile current = capture(account);
        // Record equality compares every component, so any changed preference triggers a save.
        if (!current.equals(lastSaved)) {
            store(current);
            ClashClientConfig.SPEC.save();
            lastSaved = current;
        }
        if (connectionChanged) {
            lastConnection = connection;
            lastPlayer = player;
            // A new connection or player resets lastSent, so the new server receives the
            // preferences.
            lastSent = null;
        }
        if (connection != null && player != null && !current.settings().equals(lastSent)
                && DMCNetwork.INSTANCE.isRemotePresent(connection.m_104910_())) {
            DMCNetwork.sendToServer(new CPClashPreferences(current.settings()));
            lastSent = current.settings();
        }
    }
}
