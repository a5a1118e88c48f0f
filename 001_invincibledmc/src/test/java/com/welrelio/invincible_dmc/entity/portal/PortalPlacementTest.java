package com.welrelio.invincible_dmc.entity.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.entity.DMCEntities;
import com.welrelio.invincible_dmc.event.VoidEvents;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPPortalDestinationChosen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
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
    private final List<BlockPos> placed = new ArrayList<>();

    @BeforeAll
    static void boot() {
        Main.start();
        if (Main.server().m_129880_(VoidEvents.VOID_KEY) == null) {
            Main.server().addLevel(new ServerLevel(Main.server(), VoidEvents.VOID_KEY, 0, 256, 1));
        }
    }

    @AfterEach
    void reset() {
        ServerLevel level = Main.server().m_129783_();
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

    private static PortalDestinationResolver.Destination resolve(PortalDestinationType type, ResourceKey<Level> dimension, BlockPos pos, int mask) {
        return PortalDestinationResolver.resolve(Main.player(), new CPPortalDestinationChosen(type, null, dimension, pos, 0, mask));
    }

    private static void assertDestination(ResourceKey<Level> dimension, Vec3 feet, PortalDestinationResolver.Destination destination) {
        assertEquals(dimension, destination.level().m_46472_());
        assertEquals(0, feet.m_82554_(destination.feet()), 1.0E-9);
    }

    private static String lastMessage() {
        List<String> shown = Minecraft.m_91087_().shownMessages();
        return shown.get(shown.size() - 1);
    }

    @Test
    void destinationsResolveAsTheResolverSays() {
        ServerPlayer player = Main.player();
        player.setRespawnPosition(Level.f_46428_, new BlockPos(10, 64, 10), 0, true);
        assertDestination(Level.f_46428_, new Vec3(10.5, 64, 10.5), resolve(PortalDestinationType.PLAYER_SPAWN, null, null, 0));
        player.setRespawnPosition(Level.f_46428_, new BlockPos(10, 64, 10), 0, false);
        assertDestination(Level.f_46428_, new Vec3(0.5, 64, 0.5), resolve(PortalDestinationType.PLAYER_SPAWN, null, null, 0));
        assertEquals("[action bar] block.minecraft.spawn.not_valid", lastMessage());
        assertDestination(Level.f_46428_, new Vec3(0.5, 64, 0.5), resolve(PortalDestinationType.WORLD_SPAWN, null, null, 0));
        assertDestination(VoidEvents.VOID_KEY, new Vec3(0.5, 1, 0.5), resolve(PortalDestinationType.VOID, null, null, 0));
        assertDestination(Level.f_46428_, new Vec3(100.5, 70, -29.5), resolve(PortalDestinationType.CUSTOM_COORDINATES, null, new BlockPos(100, 70, -30), 0));
        assertDestination(Level.f_46428_, new Vec3(0.5, 70, 0.5), resolve(PortalDestinationType.CUSTOM_COORDINATES, null, new BlockPos(100, 70, -30), 0b101));
        assertDestination(Level.f_46428_, new Vec3(100.5, 64, -29.5), resolve(PortalDestinationType.CUSTOM_COORDINATES, null, new BlockPos(100, 70, -30), 0b010));
        assertDestination(VoidEvents.VOID_KEY, new Vec3(5.5, 1, 5.5), resolve(PortalDestinationType.XAERO_WAYPOINT, VoidEvents.VOID_KEY, new BlockPos(5, 1, 5), 0));

        ResourceKey<Level> nowhere = ResourceKey.m_135785_(Registries.f_256858_, InvincibleMod_DMC.rl("nowhere"));
        assertNull(resolve(PortalDestinationType.CANCEL, null, null, 0));
        assertNull(resolve(PortalDestinationType.CUSTOM_COORDINATES, null, new BlockPos(1, 64, 1), 0b1000));
        assertNull(resolve(PortalDestinationType.CUSTOM_COORDINATES, null, new BlockPos(40_000_000, 64, 0), 0));
        assertNull(resolve(PortalDestinationType.CUSTOM_COORDINATES, null, new BlockPos(0, 400, 0), 0));
        assertNull(resolve(PortalDestinationType.JOURNEYMAP, nowhere, new BlockPos(0, 64, 0), 0));
        Main.server().m_129783_().m_6857_().setSize(1000);
        assertNull(resolve(PortalDestinationType.CUSTOM_COORDINATES, null, new BlockPos(5000, 64, 0), 0));

        PortalEntity door = DMCEntities.PORTAL.get().m_20615_(player.m_284548_());
        door.m_6034_(0.5, 64, 2.5);
        player.m_284548_().m_7967_(door);
        DMCNetwork.sendToServer(new CPPortalDestinationChosen(PortalDestinationType.CUSTOM_COORDINATES, null, null, new BlockPos(5000, 64, 0), door.m_19879_()));
        Main.tick();
        assertEquals("[action bar] That destination cannot be reached.", lastMessage());
        assertFalse(PortalTravelManager.onCooldown(player));
        door.m_146870_();
    }

    @Test
    void placementPicksOpenSupportedSpots() {
        ServerPlayer player = Main.player();
        ServerLevel level = player.m_284548_();
        assertEquals(0, new Vec3(0.5, 64.002, 2.3).m_82554_(PortalPlacement.entrance(player, 0)), 1.0E-9);
        set(3, 65, 2, 3, 65, 2, Blocks.f_50069_.m_49966_());
        assertEquals(0, new Vec3(-1.0, 64.002, 2.3).m_82554_(PortalPlacement.entrance(player, 0)), 1.0E-9);
        set(-4, 64, 2, 4, 67, 2, Blocks.f_50069_.m_49966_());
        assertEquals(0, new Vec3(0.5, 64.002, 1.8).m_82554_(PortalPlacement.findOpening(player, new Vec3(0.5, 64.217, 2.3), 0)), 1.0E-9);

        assertTrue(PortalTravelPlacement.safeFeet(level, player, new Vec3(5.5, 64, 5.5)));
        set(5, 63, 7, 5, 63, 7, Blocks.f_50450_.m_49966_());
        set(7, 64, 5, 7, 64, 5, Blocks.f_49990_.m_49966_());
        for (Vec3 unsafe : List.of(new Vec3(5.5, 64, 7.5), new Vec3(7.5, 64, 5.5), new Vec3(5.5, 66, 5.5), new Vec3(5.5, 63, 5.5))) {
            assertFalse(PortalTravelPlacement.safeFeet(level, player, unsafe), unsafe.toString());
        }
        set(50, 64, 50, 50, 64, 50, Blocks.f_50083_.m_49966_());
        assertEquals(new Vec3(51.5, 64, 50.5), PortalTravelPlacement.landing(level, player, new Vec3(50.5, 64, 50.5)));

        set(70, 64, 79, 90, 67, 79, Blocks.f_50069_.m_49966_());
        PortalTravelPlacement.Path arrival = PortalTravelPlacement.arrival(level, player, new Vec3(80.5, 64, 80.5), 0);
        assertEquals(180, arrival.yaw());
        assertEquals(0, new Vec3(80.5, 64.002, 80.5).m_82554_(arrival.end()), 1.0E-9);
        Vec3 feet = arrival.end();
        assertFalse(PortalTravelPlacement.safePath(level, player, new PortalTravelPlacement.Path(feet.m_82520_(0, 0, -1.4), feet.m_82520_(0, 0, -1.75), feet, 0)));
        assertTrue(PortalTravelPlacement.safePath(level, player, arrival));
    }
}
