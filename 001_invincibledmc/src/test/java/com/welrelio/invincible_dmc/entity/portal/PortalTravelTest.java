package com.welrelio.invincible_dmc.entity.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.welrelio.invincible_dmc.entity.DMCEntities;
import com.welrelio.invincible_dmc.gameassets.animations.portal.PortalTravelAnimations;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPPortalDestinationChosen;
import com.welrelio.invincible_dmc.network.client.CPPortalTravelReady;
import com.welrelio.invincible_dmc.network.server.S2CPortalTravelState;
import com.welrelio.invincible_dmc.utils.DMCAnimationUtils;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.forgeevent.EntityStunEvent;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;
import yesman.epicfight.world.entity.eventlistener.SkillCastEvent;

class PortalTravelTest {
    private final List<PortalEntity> doors = new ArrayList<>();

    @BeforeAll
    static void boot() {
        Main.start();
    }

    @AfterEach
    void reset() {
        ServerPlayer player = Main.player();
        PortalTravelManager.stop(new ServerStoppingEvent(Main.server()));
        doors.forEach(PortalEntity::m_146870_);
        player.m_150110_().f_35935_ = false;
        player.m_8999_(Main.server().m_129783_(), 0.5, 64, 0.5, 0, 0);
        Main.tick(2);
    }

    private PortalEntity door(double x, double z, float yaw) {
        ServerLevel level = Main.player().m_284548_();
        PortalEntity door = DMCEntities.PORTAL.get().m_20615_(level);
        door.m_6034_(x, 64, z);
        door.m_146922_(yaw);
        level.m_7967_(door);
        doors.add(door);
        return door;
    }

    private static CPPortalDestinationChosen custom(BlockPos pos, PortalEntity door) {
        return new CPPortalDestinationChosen(PortalDestinationType.CUSTOM_COORDINATES, null, null, pos, door.m_19879_());
    }

    private static List<S2CPortalTravelState> statesFor(ServerPlayer receiver) {
        return DMCNetwork.INSTANCE.delivered().stream().filter(d -> d.player() == receiver)
                .map(SimpleChannel.Delivery::message).filter(S2CPortalTravelState.class::isInstance).map(S2CPortalTravelState.class::cast).toList();
    }

    private static String lastMessage() {
        List<String> shown = Minecraft.m_91087_().shownMessages();
        return shown.get(shown.size() - 1);
    }

    private static ServerPlayer watcher(double x, double z, Connection clientEnd) {
        ServerLevel level = Main.player().m_284548_();
        ServerPlayer watcher = new ServerPlayer(Main.server(), level, new GameProfile(UUID.randomUUID(), "Watcher"));
        watcher.m_6034_(x, 64, z);
        Connection serverEnd = new Connection();
        Connection.pair(serverEnd, clientEnd);
        watcher.f_8906_ = new ServerGamePacketListenerImpl(serverEnd, watcher);
        Main.server().m_6846_().add(watcher);
        level.m_7967_(watcher);
        return watcher;
    }

    private static void dropWatcher(ServerPlayer watcher) {
        watcher.m_284548_().removeEntity(watcher);
        Main.server().m_6846_().remove(watcher);
    }

    /** Starts a session toward (200, 64, 40) and ticks it past preparation into ALIGN. */
    private PortalEntity travelling() {
        PortalEntity door = door(0.5, 2.5, 0);
        DMCNetwork.sendToServer(custom(new BlockPos(200, 64, 40), door));
        Main.tick();
        assertTrue(PortalTravelManager.isTravelling(Main.player()));
        return door;
    }

    @Test
    void aPlayerTravelsThroughTheDoorToTheDestination() {
        ServerPlayer player = Main.player();
        ServerLevel level = player.m_284548_();
        Connection watcherClient = new Connection();
        ServerPlayer watcher = watcher(4.5, 0.5, watcherClient);
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        PortalEntity door = door(0.5, 2.5, 0);
        int seenBefore = statesFor(player).size(), soundsBefore = level.playedSounds().size();

        DMCNetwork.sendToServer(custom(new BlockPos(200, 64, 40), door));
        Main.tick();
        assertEquals("[action bar] Opening the way...", Minecraft.m_91087_().shownMessages().stream()
                .filter(m -> m.contains("Opening")).reduce((a, b) -> b).orElse(null));
        assertNotNull(door.travelSession());
        assertEquals(door.travelSession(), ((PortalEntity) Minecraft.m_91087_().f_91073_.m_6815_(door.m_19879_())).travelSession());
        assertTrue(level.m_7726_().tickets().stream().anyMatch(t -> t.center().f_45578_ == 12 && t.center().f_45579_ == 2));

        List<PortalTravelPhase> phases = new ArrayList<>();
        List<Integer> firstTick = new ArrayList<>();
        PortalEntity arrival = null;
        for (int tick = 0; tick < 400 && !phases.contains(PortalTravelPhase.FINISHED); tick++) {
            List<S2CPortalTravelState> states = statesFor(player);
            S2CPortalTravelState state = states.get(states.size() - 1);
            if (phases.isEmpty() || phases.get(phases.size() - 1) != state.phase()) {
                phases.add(state.phase());
                firstTick.add(tick);
                if (state.phase() != PortalTravelPhase.FINISHED) {
                    assertEquals(PortalTravelAnimations.forPhase(state.phase()), DMCAnimationUtils.getRealAnimation(DMCAnimationUtils.getMainPlayer(patch)).getAccessor());
                    assertEquals(state.phase() != PortalTravelPhase.PREPARING, PortalTravelManager.isTravelling(player));
                }
                if (state.phase() == PortalTravelPhase.ENTER) {
                    assertTrue(patch.getEventListener().triggerEvents(PlayerEventListener.EventType.SKILL_CAST_EVENT, new SkillCastEvent()));
                }
                if (state.phase() == PortalTravelPhase.TRANSFER) {
                    arrival = (PortalEntity) level.m_6815_(state.portalId());
                    assertTrue(arrival.isArrivalPortal() && !arrival.isOpen());
                    assertEquals(door.travelSession(), arrival.travelSession());
                    DMCNetwork.sendToServer(new CPPortalTravelReady(state.session(), state.revision(), state.dimension()));
                }
                if (state.phase() == PortalTravelPhase.OPEN_DESTINATION) {
                    assertTrue(arrival.isOpen());
                }
            }
            Main.tick();
            watcherClient.handleInbound();
        }
        assertEquals(List.of(PortalTravelPhase.ALIGN, PortalTravelPhase.ENTER, PortalTravelPhase.SEAL_SOURCE, PortalTravelPhase.TRANSFER,
                PortalTravelPhase.OPEN_DESTINATION, PortalTravelPhase.EXIT, PortalTravelPhase.SEAL_DESTINATION, PortalTravelPhase.RELEASE,
                PortalTravelPhase.FINISHED), phases);
        for (int i = 0; i + 1 < phases.size(); i++) {
            assertEquals(phases.get(i).duration, firstTick.get(i + 1) - firstTick.get(i), phases.get(i).name());
        }
        assertTrue(statesFor(player).size() > seenBefore);
        assertEquals(PortalTravelPhase.FINISHED, statesFor(watcher).get(statesFor(watcher).size() - 1).phase());
        assertTrue(statesFor(watcher).stream().anyMatch(s -> s.phase() == PortalTravelPhase.ENTER));

        assertEquals(new Vec3(200.5, 64.002, 40.5).m_82554_(player.m_20182_()), 0, 1.0E-6);
        assertEquals(0, player.m_146908_());
        assertTrue(PortalTravelManager.onCooldown(player));
        assertFalse(PortalTravelManager.isTravelling(player));
        assertEquals(Animations.BIPED_IDLE, DMCAnimationUtils.getMainPlayer(patch).getRealAnimation());
        assertFalse(patch.getEventListener().triggerEvents(PlayerEventListener.EventType.SKILL_CAST_EVENT, new SkillCastEvent()));
        assertTrue(door.isClosing() && arrival.isClosing());
        assertTrue(level.m_7726_().tickets().isEmpty());
        var sounds = level.playedSounds().subList(soundsBefore, level.playedSounds().size()).stream().map(s -> s.sound().toString()).toList();
        assertTrue(sounds.contains(SoundEvents.f_11859_.toString()) && sounds.contains(SoundEvents.f_11860_.toString()));
        assertEquals(4, sounds.stream().filter("minecraft:block.stone.step"::equals).count());
        dropWatcher(watcher);
    }

    @Test
    void refusalsAndAbortsEndTheSession() {
        ServerPlayer player = Main.player();
        ServerLevel level = player.m_284548_();
        PortalEntity far = door(0.5, 6.5, 0);
        PortalTravelManager.begin(player, far, custom(new BlockPos(50, 64, 0), far));
        assertEquals("[action bar] The portal cannot be used right now.", lastMessage());
        PortalEntity arrivalDoor = door(2.5, 2.5, 0);
        arrivalDoor.configureArrival(UUID.randomUUID(), PortalStyleSync.PROCEDURAL, false);
        PortalTravelManager.begin(player, arrivalDoor, custom(new BlockPos(50, 64, 0), arrivalDoor));
        assertEquals("[action bar] The portal cannot be used right now.", lastMessage());
        player.m_150110_().f_35935_ = true;
        PortalEntity door = door(0.5, 2.5, 0);
        PortalTravelManager.begin(player, door, custom(new BlockPos(50, 64, 0), door));
        assertNull(door.travelSession());
        player.m_150110_().f_35935_ = false;

        PortalTravelManager.begin(player, door, custom(new BlockPos(50, 64, 0), door));
        assertNotNull(door.travelSession());
        assertFalse(PortalTravelManager.isTravelling(player));
        PortalTravelManager.begin(player, door, custom(new BlockPos(60, 64, 0), door));
        assertEquals("[action bar] The portal cannot be used right now.", lastMessage());
        DMCNetwork.sendToServer(new CPPortalDestinationChosen(PortalDestinationType.CANCEL, null, Level.f_46428_, BlockPos.f_121853_, door.m_19879_()));
        Main.tick();
        assertNull(door.travelSession());
        assertTrue(PortalTravelManager.onCooldown(player));
        PortalTravelManager.begin(player, door, custom(new BlockPos(50, 64, 0), door));
        assertNull(door.travelSession());

        // Handlers whose events other parts of the mod also hear are called directly, so their state stays as it was.
        List<Runnable> aborts = List.of(
                () -> PortalTravelManager.hurt(new LivingAttackEvent(player, new DamageSource(null), 1)),
                () -> MinecraftForge.EVENT_BUS.post(new EntityStunEvent(EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class))),
                () -> PortalTravelManager.logout(new PlayerEvent.PlayerLoggedOutEvent(player)),
                () -> PortalTravelManager.changedWorld(new PlayerEvent.PlayerChangedDimensionEvent(player, Level.f_46428_, Level.f_46429_)),
                () -> player.m_6034_(0.5, 64, -1.5),
                () -> PortalTravelManager.stop(new ServerStoppingEvent(Main.server())),
                () -> MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(Main.server().m_6846_(), null)),
                () -> level.setBlock(new BlockPos(0, 64, 1), Blocks.f_50069_.m_49966_()));
        for (Runnable abort : aborts) {
            for (int i = 0; i < 60 && PortalTravelManager.onCooldown(player); i++) Main.tick();
            player.m_8999_(level, 0.5, 64, 0.5, 0, 0);
            PortalEntity entrance = travelling();
            Connection farClient = new Connection();
            ServerPlayer farWatcher = watcher(300.5, 0.5, farClient);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(farWatcher, player));
            AttackEntityEvent attack = new AttackEntityEvent(player, farWatcher);
            PlayerInteractEvent.RightClickItem use = new PlayerInteractEvent.RightClickItem(player);
            MinecraftForge.EVENT_BUS.post(attack);
            MinecraftForge.EVENT_BUS.post(use);
            assertTrue(attack.isCanceled() && use.isCanceled());
            assertFalse(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(player)));
            abort.run();
            for (int i = 0; i < 40 && PortalTravelManager.isTravelling(player); i++) Main.tick();
            farClient.handleInbound();
            assertFalse(PortalTravelManager.isTravelling(player));
            assertNull(entrance.travelSession());
            List<S2CPortalTravelState> seen = statesFor(farWatcher);
            assertEquals(PortalTravelPhase.ALIGN, seen.get(0).phase());
            assertEquals(PortalTravelPhase.FINISHED, seen.get(seen.size() - 1).phase());
            dropWatcher(farWatcher);
        }
        assertEquals("[action bar] The path through the portal is blocked.", lastMessage());
        level.setBlock(new BlockPos(0, 64, 1), Blocks.f_50016_.m_49966_());
    }

    @Test
    void withoutTheClientsReadyTheTransferTimesOut() {
        travelling();
        Main.tick(PortalTravelPhase.ALIGN.duration + PortalTravelPhase.ENTER.duration + PortalTravelPhase.SEAL_SOURCE.duration + 107);
        assertTrue(PortalTravelManager.isTravelling(Main.player()));
        Main.tick();
        assertFalse(PortalTravelManager.isTravelling(Main.player()));
        assertEquals("[action bar] The arrival took too long.", lastMessage());
    }

    @Test
    void phaseTimingAndTheStatePacketsChecks() {
        assertEquals(PortalTravelPhase.ALIGN, PortalTravelPhase.PREPARING.next());
        assertEquals(PortalTravelPhase.FINISHED, PortalTravelPhase.FINISHED.next());
        assertEquals(0.5F, PortalTravelPhase.ENTER.progress(13));
        assertEquals(1F, PortalTravelPhase.FINISHED.progress(0));
        assertEquals(0.15625, PortalTravelPhase.smooth(0.25));
        assertTrue(PortalTravelPhase.TRANSFER.destinationSide() && !PortalTravelPhase.SEAL_SOURCE.destinationSide());
        assertTrue(PortalTravelPhase.OPEN_DESTINATION.hidden() && !PortalTravelPhase.EXIT.hidden());

        PortalTravelPlacement.Path path = new PortalTravelPlacement.Path(new Vec3(0, 64, 2), new Vec3(0, 64, 0), new Vec3(0, 64, 3), 0);
        assertEquals(new Vec3(0, 64, 1.5), path.at(0.5));
        S2CPortalTravelState good = new S2CPortalTravelState(UUID.randomUUID(), UUID.randomUUID(), 1, 2, Level.f_46428_, PortalTravelPhase.EXIT, 5, 12, 99L, path, 0);
        assertEquals(good, roundTrip(good));
        for (S2CPortalTravelState bad : List.of(
                new S2CPortalTravelState(good.session(), good.player(), 1, 2, Level.f_46428_, PortalTravelPhase.EXIT, 1001, 12, 99L, path, 0),
                new S2CPortalTravelState(good.session(), good.player(), 1, 2, Level.f_46428_, PortalTravelPhase.EXIT, 5, 401, 99L, path, 0),
                new S2CPortalTravelState(good.session(), good.player(), 1, 2, Level.f_46428_, PortalTravelPhase.EXIT, 5, 12, 99L, path, Float.NaN),
                new S2CPortalTravelState(good.session(), good.player(), 1, 2, Level.f_46428_, PortalTravelPhase.EXIT, 5, 12, 99L,
                        new PortalTravelPlacement.Path(new Vec3(0, 64, 2), new Vec3(0, 64, 0), new Vec3(0, 64, 9), 0), 0),
                new S2CPortalTravelState(good.session(), good.player(), 1, 2, Level.f_46428_, PortalTravelPhase.EXIT, 5, 12, 99L,
                        new PortalTravelPlacement.Path(new Vec3(4.0E7, 64, 2), new Vec3(0, 64, 0), new Vec3(0, 64, 1), 0), 0))) {
            assertThrows(IllegalArgumentException.class, () -> roundTrip(bad));
        }
    }

    private static S2CPortalTravelState roundTrip(S2CPortalTravelState state) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        S2CPortalTravelState.encode(state, buf);
        return S2CPortalTravelState.decode(buf);
    }
}
