package com.welrelio.invincible_dmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrelio.invincible_dmc.client.config.ClashClientConfig;
import com.welrelio.invincible_dmc.client.gui.style.StyleRankClientState;
import com.welrelio.invincible_dmc.combat.style.StyleRank;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPClashPreferences;
import com.welrelio.invincible_dmc.network.server.SPStyleRank;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ClashPreferences;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ClashSettings;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModStartTest {
    @BeforeAll
    static void boot() {
        Main.start();
    }

    @Test
    void theModLoadsAsTheGameLoadsIt() {
        assertEquals(1, Main.mods().size());
        assertInstanceOf(InvincibleMod_DMC.class, Main.mods().get(0));
        assertTrue(DMConfig.SPEC.isLoaded());
        assertTrue(ClashClientConfig.SPEC.isLoaded());
        Path configDir = Path.of(System.getProperty("game.dir", "run"), "config");
        assertTrue(Files.isRegularFile(configDir.resolve("invincible_dmc-common.toml")));
        assertTrue(Files.isRegularFile(configDir.resolve("invincible_dmc-clash-client.toml")));
        assertEquals("invincible_dmc:main", InvincibleMod_DMC.rl("main").toString());
    }

    @Test
    void packetsCrossBetweenServerAndClient() {
        ServerPlayer player = Main.player();
        ClashSettings settings = new ClashSettings(false, 20, 5, 0.5F, 40, 8, 3);
        Main.tick(20);
        DMCNetwork.sendToServer(new CPClashPreferences(settings));
        assertEquals(ClashSettings.DEFAULT, ClashPreferences.get(player));
        Main.tick();
        assertEquals(settings, ClashPreferences.get(player));

        DMCNetwork.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                new SPStyleRank(player.m_19879_(), player.m_9236_().m_46472_().m_135782_(), StyleRank.B.ordinal(), 100.0F));
        Main.tick();
        assertEquals(StyleRank.B, StyleRankClientState.displayedRank());
        assertEquals(100, StyleRankClientState.points());
    }
}
