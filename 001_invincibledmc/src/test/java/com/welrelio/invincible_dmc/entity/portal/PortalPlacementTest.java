/*
 * Exercises destination resolution and door and arrival placement for portals in the overworld.
 * set records every block it writes, and reset puts those blocks back, restores the world border
 * and clears the player's respawn point. It also teleports the player to 0.5, 64, 0.5, so each
 * test starts from the same spot. Resolution goes through PortalDestinationResolver with a
 * client-style CPPortalDestinationChosen, and refusal shows up as a null destination.
 */
package com.welrelio.invincible_dmc.entity.portal;

import static org.junit.jupiter.api.Assertions.*;
import static com.welrelio.invincible_dmc.entity.portal.PortalDestinationType.*;
import static com.welrelio.invincible_dmc.entity.portal.PortalTravelPlacement.*;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.entity.DMCEntities;
import com.welrelio.invincible_dmc.event.VoidEvents;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPPortalDestinationChosen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PortalPlacementTest {
    /**
     * Every block position changed by set, so reset can undo them.
     */
    private final List<BlockPos> placed = new ArrayList<>();

    @BeforeAll
    static void boot() {
        Main.start();
    }

    @AfterEach
    void reset() {
        ServerLevel level = Main.server().m_129783_();
        // Positions below the level's floor go back to one block state and the rest to another,
        // matching how the flat test world is laid out.
        placed.forEach(pos -> level.setBlock(pos, pos.m_123342_() < level.floorY() ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_()));
        level.m_6857_().setSize(5.9999968E7D);
        Main.player().setRespawnPosition(Level.f_46428_, null, 0, false);
        Main.player().m_8999_(level, 0.5, 64, 0.5, 0, 0);
    }

    private void set(int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2))) {
            Main.server().m_129783_().setBlock(pos, state);
            placed.add(pos);
        }
    }

    /**
     * The door id is always 0 here; only type, dimension, position and mask vary.
     */
    private static PortalDestinationResolver.Destination resolve(PortalDestinationType type, ResourceKey<Level> dimension, BlockPos pos, int mask) {
        return PortalDestinationResolver.resolve(Main.player(), new CPPortalDestinationChosen(type, null, dimension, pos, 0, mask));
    }

    static void near(Vec3 actual, double x, double y, double z) {
        // Two vectors count as equal when their distance is within 1.0E-6.
        assertEquals(0, new Vec3(x, y, z).m_82554_(actual), 1.0E-6);
    }

    private static void assertAt(ResourceKey<Level> dimension, double x, double y, double z, PortalDestinationResolver.Destination destination) {
        assertEquals(dimension, destination.level().m_46472_());
        near(destination.feet(), x, y, z);
    }

    @Test
    void destinationsResolveAsTheResolverSays() {
        ServerPlayer player = Main.player();
        player.setRespawnPosition(Level.f_46428_, new BlockPos(10, 64, 10), 0, true);
        // A forced respawn point resolves to that block's centre; unforced, it falls back to world
        // spawn and the player sees the spawn.not_valid message.
        assertAt(Level.f_46428_, 10.5, 64, 10.5, resolve(PLAYER_SPAWN, null, null, 0));
        player.setRespawnPosition(Level.f_46428_, new BlockPos(10, 64, 10), 0, false);
        assertAt(Level.f_46428_, 0.5, 64, 0.5, resolve(PLAYER_SPAWN, null, null, 0));
        assertEquals("[action bar] block.minecraft.spawn.not_valid", PortalTravelTest.lastMessage());
        assertAt(Level.f_46428_, 0.5, 64, 0.5, resolve(WORLD_SPAWN, null, null, 0));
        assertAt(VoidEvents.VOID_KEY, 0.5, 1, 0.5, resolve(VOID, null, null, 0));
        // Custom coordinates land on the block's centre, 100 becoming 100.5; with mask 0b101 the x
        // and z come out as 0.5 while y stays 70.
        assertAt(Level.f_46428_, 100.5, 70, -29.5, resolve(CUSTOM_COORDINATES, null, new BlockPos(100, 70, -30), 0));
        assertAt(Level.f_46428_, 0.5, 70, 0.5, resolve(CUSTOM_COORDINATES, null, new BlockPos(100, 70, -30), 0b101));

        ResourceKey<Level> nowhere = ResourceKey.m_135785_(Registries.f_256858_, InvincibleMod_DMC.rl("nowhere"));
        // Refused: a cancel, mask bit 0b1000, x beyond the default border, y 400, an unregistered
        // dimension, and x 5000 once the border is shrunk to 1000.
        assertNull(resolve(CANCEL, null, null, 0));
        assertNull(resolve(CUSTOM_COORDINATES, null, new BlockPos(1, 64, 1), 0b1000));
        assertNull(resolve(CUSTOM_COORDINATES, null, new BlockPos(40_000_000, 64, 0), 0));
        assertNull(resolve(CUSTOM_COORDINATES, null, new BlockPos(0, 400, 0), 0));
        assertNull(resolve(JOURNEYMAP, nowhere, new BlockPos(0, 64, 0), 0));
        Main.server().m_129783_().m_6857_().setSize(1000);
        assertNull(resolve(CUSTOM_COORDINATES, null, new BlockPos(5000, 64, 0), 0));

        var door = DMCEntities.PORTAL.get().m_20615_(player.m_284548_());
        door.m_6034_(0.5, 64, 2.5);
        player.m_284548_().m_7967_(door);
        // Through the network with a real door, a refused destination shows a message and starts
        // no cooldown.
        DMCNetwork.sendToServer(new CPPortalDestinationChosen(CUSTOM_COORDINATES, null, null, new BlockPos(5000, 64, 0), door.m_19879_()));
        Main.tick();
        assertEquals("[action bar] That destination cannot be reached.", PortalTravelTest.lastMessage());
        assertFalse(PortalTravelManager.onCooldown(player));
        door.m_146870_();
    }

    @Test
    void placementPicksOpenSupportedSpots() {
        var player = Main.player();
        var level = player.m_284548_();
        // With nothing in the way the entrance sits 2.3 ahead at y 64.002; one block at 3, 65, 2
        // moves it to x -1.0.
        near(PortalPlacement.entrance(player, 0), 0.5, 64.002, 2.3);
        set(3, 65, 2, 3, 65, 2, Blocks.f_50069_.m_49966_());
        near(PortalPlacement.entrance(player, 0), -1.0, 64.002, 2.3);
        set(-4, 64, 2, 4, 67, 2, Blocks.f_50069_.m_49966_());
        // A full wall at z 2 pulls the opening back to z 1.8.
        near(PortalPlacement.findOpening(player, new Vec3(0.5, 64.217, 2.3), 0), 0.5, 64.002, 1.8);

        assertTrue(safeFeet(level, player, new Vec3(5.5, 64, 5.5)));
        set(5, 63, 7, 5, 63, 7, Blocks.f_50450_.m_49966_());
        set(7, 64, 5, 7, 64, 5, Blocks.f_49990_.m_49966_());
        for (Vec3 unsafe : List.of(new Vec3(5.5, 64, 7.5), new Vec3(7.5, 64, 5.5), new Vec3(5.5, 66, 5.5), new Vec3(5.5, 63, 5.5))) {
            assertFalse(safeFeet(level, player, unsafe), unsafe.toString());
        }
        set(50, 64, 50, 50, 64, 50, Blocks.f_50083_.m_49966_());
        // A block placed on the requested landing moves it one block along x, to 51.5.
        assertEquals(new Vec3(51.5, 64, 50.5), landing(level, player, new Vec3(50.5, 64, 50.5)));

        set(70, 64, 79, 90, 67, 79, Blocks.f_50069_.m_49966_());
        PortalTravelPlacement.Path arrival = arrival(level, player, new Vec3(80.5, 64, 80.5), 0);
        assertEquals(180, arrival.yaw());
        near(arrival.end(), 80.5, 64.002, 80.5);
        Vec3 feet = arrival.end();
        // A path that starts inside the wall's reach, 1.4 to 1.75 blocks toward it, is unsafe,
        // while the computed arrival path is safe.
        assertFalse(safePath(level, player, new PortalTravelPlacement.Path(feet.m_82520_(0, 0, -1.4), feet.m_82520_(0, 0, -1.75), feet, 0)));
        assertTrue(safePath(level, player, arrival));
    }
}
