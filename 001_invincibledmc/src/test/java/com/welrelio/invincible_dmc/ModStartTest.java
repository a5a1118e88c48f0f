/*
 * Starts the game once, then checks that it loaded exactly one mod, the main mod class, both
 * config specs and their two config files, and that rl builds "invincible_dmc:" ids.
 */
package com.welrelio.invincible_dmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrelio.invincible_dmc.client.config.ClashClientConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModStartTest {
    @BeforeAll
    static void boot() {
        // Runs once before all tests, so every test shares one started game.
        Main.start();
    }

    @Test
    void theModLoadsAsTheGameLoadsIt() {
        assertEquals(1, Main.mods().size());
        assertInstanceOf(InvincibleMod_DMC.class, Main.mods().get(0));
        assertTrue(DMConfig.SPEC.isLoaded());
        assertTrue(ClashClientConfig.SPEC.isLoaded());
        // The game.dir system property picks the folder, and "run" is used when it is unset.
        Path configDir = Path.of(System.getProperty("game.dir", "run"), "config");
        assertTrue(Files.isRegularFile(configDir.resolve("invincible_dmc-common.toml")));
        assertTrue(Files.isRegularFile(configDir.resolve("invincible_dmc-clash-client.toml")));
        // Checks that rl puts the mod id "invincible_dmc" in front of the path.
        assertEquals("invincible_dmc:main", InvincibleMod_DMC.rl("main").toString());
    }
}
