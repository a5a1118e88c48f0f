/*
 * Tests the clash settings path. ClashClientConfig values on the client reach the server as
 * CPClashPreferences and are read there through ClashPreferences.get. They are also saved per
 * account as ClashProfile lines in PROFILES and swapped when the signed-in user changes. The
 * server limits how often updates are accepted, and both logout and server stop drop stored
 * settings back to ClashSettings.DEFAULT. The last test pins the text format that encode writes
 * and the lines that decode rejects. The first test restores every config value it touches.
 */
package com.welrelio.invincible_dmc.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPClashPreferences;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ClashPreferences;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ClashSettings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClashPreferencesTest {
    private static final UUID ID = UUID.fromString("00000000-0000-0000-0000-00000000000a");

    @BeforeAll
    static void boot() {
        Main.start();
    }

    /**
     * Returns the first line for that account that decodes, skipping lines decode rejects with
     * null; returns null when no line matches.
     */
    private static ClashProfile profile(UUID account) {
        for (String line : ClashClientConfig.PROFILES.get()) {
            ClashProfile profile = ClashProfile.decode(line);
            if (profile != null && profile.playerId().equals(account)) return profile;
        }
        return null;
    }

    @Test
    void clientPreferencesReachTheServerAndFollowTheAccount() {
        ServerPlayer player = Main.player();
        Minecraft minecraft = Minecraft.m_91087_();
        User dev = minecraft.m_91094_();
        // Saved copies of the profile lines and values, restored at the end.
        List<? extends String> savedProfiles = new ArrayList<>(ClashClientConfig.PROFILES.get());
        int duration = ClashClientConfig.DURATION.get();
        int radius = ClashClientConfig.RADIUS.get();
        int cooldown = ClashClientConfig.COOLDOWN.get();
        Main.tick(20);
        // After 20 ticks the active player is the signed-in user's profile id.
        assertEquals(dev.m_240411_().toString(), ClashClientConfig.ACTIVE_PLAYER.get());

        ClashClientConfig.DURATION.set(30);
        ClashClientConfig.RADIUS.set(9);
        // After 21 ticks the changed values have been sent and accepted by the server.
        Main.tick(21);
        assertEquals(ClashClientConfig.settings(), ClashPreferences.get(player));
        assertEquals(9, ClashPreferences.get(player).radius());
        // The new duration is also saved in the account's profile line.
        assertEquals(30, profile(dev.m_240411_()).settings().durationTicks());

        // An account without a profile id gets the name-based offline id, and defaults.
        String name = "Alt" + UUID.randomUUID().toString().substring(0, 8);
        // A user built with a null id.
        minecraft.setUser(new User(name, null));
        Main.tick(20);
        UUID alt = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        assertEquals(alt.toString(), ClashClientConfig.ACTIVE_PLAYER.get());
        // The new account has no saved profile, so DURATION reads its default of 16.
        assertEquals(16, ClashClientConfig.DURATION.get());
        ClashClientConfig.DURATION.set(8);
        minecraft.setUser(dev);
        Main.tick(20);
        assertEquals(dev.m_240411_().toString(), ClashClientConfig.ACTIVE_PLAYER.get());
        assertEquals(30, ClashClientConfig.DURATION.get());
        // Setting 8 under the alt account and then switching back loads the dev account's 30,
        // while 8 stays saved in alt's profile.
        assertEquals(8, profile(alt).settings().durationTicks());

        ClashClientConfig.DURATION.set(duration);
        ClashClientConfig.RADIUS.set(radius);
        ClashClientConfig.COOLDOWN.set(cooldown);
        // PROFILES is set last so that it overwrites the profile lines written during the account
        // switches.
        ClashClientConfig.PROFILES.set(savedProfiles);
        Main.tick(21);
        assertEquals(ClashClientConfig.settings(), ClashPreferences.get(player));
        // The lines are unchanged after the ticks, so putting back the saved values rewrote no
        // line differently.
        assertEquals(savedProfiles, ClashClientConfig.PROFILES.get());
    }

    @Test
    void theServerLimitsUpdatesAndForgetsThemOnLogoutAndStop() {
        ServerPlayer player = Main.player();
        ClashSettings first = new ClashSettings(true, 20, 4, 0.3F, 30, 10, 1);
        ClashSettings second = new ClashSettings(true, 12, 2, 0.2F, 16, 12, 3);
        // Ten quiet ticks first, so any update earlier in the session does not limit the first
        // send.
        Main.tick(10);
        DMCNetwork.sendToServer(new CPClashPreferences(first));
        Main.tick();
        DMCNetwork.sendToServer(new CPClashPreferences(second));
        // Sent one tick after the first update, second is dropped rather than queued: nine more
        // ticks still show first.
        Main.tick(9);
        assertEquals(first, ClashPreferences.get(player));
        DMCNetwork.sendToServer(new CPClashPreferences(second));
        Main.tick();
        // Sent again ten ticks after the first update, it is accepted.
        assertEquals(second, ClashPreferences.get(player));

        // The client's copy of the player logging out is not the server's.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(Minecraft.m_91087_().f_91074_));
        assertEquals(second, ClashPreferences.get(player));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        // Only the logout of the server's own player drops its settings back to DEFAULT.
        assertEquals(ClashSettings.DEFAULT, ClashPreferences.get(player));
        DMCNetwork.sendToServer(new CPClashPreferences(second));
        Main.tick();
        // Accepted only one tick after the last accepted update, so logout also cleared the
        // rate-limit record.
        assertEquals(second, ClashPreferences.get(player));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(Main.server()));
        // Server stop clears the stored settings as well.
        assertEquals(ClashSettings.DEFAULT, ClashPreferences.get(player));
    }

    @Test
    void profileLinesDecodeOrAreRejected() {
        ClashProfile full = new ClashProfile(ID, new ClashSettings(false, 20, 5, 0.25F, 30, 8, 4), false, 0.3D, 2, 3);
        // Field order, traced: the id, the first five settings values, the profile's boolean,
        // double and two ints, then the last two settings values.
        assertEquals(ID + "|false|20|5|0.25|30|false|0.3|2|3|8|4", full.encode());
        assertEquals(full, ClashProfile.decode(full.encode()));
        // A ten-field line without the two trailing settings fields still decodes; with these
        // values it equals defaults(ID).
        ClashProfile old = ClashProfile.decode(ID + "|true|16|3|0.12|20|true|0.16|1|1");
        assertEquals(ClashProfile.defaults(ID), old);
        // A zoom of 9.0 in the line decodes as 0.4.
        assertEquals(0.4D, ClashProfile.decode(ID + "|true|16|3|0.12|20|true|9.0|0|99").zoom());
        // Rejected lines: a trailing empty field, only nine fields, a word where a boolean goes, 1
        // where a boolean goes, an id that is not a UUID, a non-number, a twelve-field line ending
        // in 2.5, and the empty line.
        for (String bad : List.of(ID + "|true|16|3|0.12|20|true|0.16|1|1|", ID + "|true|16|3|0.12|20|true|0.16|1",
                ID + "|yes|16|3|0.12|20|true|0.16|1|1", ID + "|true|16|3|0.12|20|1|0.16|1|1",
                "not-a-uuid|true|16|3|0.12|20|true|0.16|1|1", ID + "|true|x|3|0.12|20|true|0.16|1|1",
                ID + "|true|16|3|0.12|20|true|0.16|1|1|16|2.5", "")) {
            assertNull(ClashProfile.decode(bad), bad);
        }
    }
}
