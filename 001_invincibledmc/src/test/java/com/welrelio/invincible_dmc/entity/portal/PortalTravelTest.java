/*
 * Runs portal travel end to end through PortalTravelManager, in-process client and server. Travel
 * starts from a CPPortalDestinationChosen naming a door, then steps through phases from ALIGN to
 * FINISHED, broadcasting S2CPortalTravelState to the traveller and to any watcher tracking them.
 * Across dimensions the server waits in TRANSFER for the client's CPPortalTravelReady and gives up
 * after a timeout. Watchers are extra server players on paired connections whose packets are read
 * with handleInbound. reset ends every session through the server-stopping handler before
 * discarding the doors, so no test inherits a trip or a cooldown.
 */
package com.welrelio.invincible_dmc.entity.portal;

import static org.junit.jupiter.api.Assertions.*;
import static com.welrelio.invincible_dmc.entity.portal.PortalTravelManager.*;
import static com.welrelio.invincible_dmc.entity.portal.PortalTravelPhase.*;
import static com.welrelio.invincible_dmc.utils.DMCAnimationUtils.*;
import static yesman.epicfight.world.entity.eventlistener.PlayerEventListener.EventType.SKILL_CAST_EVENT;

import com.mojang.authlib.GameProfile;
import com.welrelio.invincible_dmc.api.animation.types.PortalTravelAnimation;
import com.welrelio.invincible_dmc.client.particles.portal.ClientPortalVisuals;
import com.welrelio.invincible_dmc.client.particles.portal.ProceduralEndPortalParticle;
import com.welrelio.invincible_dmc.entity.DMCEntities;
import com.welrelio.invincible_dmc.event.VoidEvents;
import com.welrelio.invincible_dmc.gameassets.animations.portal.PortalTravelAnimations;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPPortalDestinationChosen;
import com.welrelio.invincible_dmc.network.client.CPPortalTravelReady;
import com.welrelio.invincible_dmc.network.server.S2CPortalTravelState;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.blay09.mods.waystones.api.WaystonesAPI;
import net.blay09.mods.waystones.core.Waystone;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.forgeevent.EntityStunEvent;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.entity.eventlistener.SkillCastEvent;

class PortalTravelTest {
    /**
     * Static so reset can discard every door any test spawned.
     */
    private static final List<PortalEntity> DOORS = new ArrayList<>();

    @BeforeAll
    static void boot() {
        Main.start();
    }

    @AfterEach
    void reset() {
        // Sessions are stopped before their doors are removed; the ability flag, health and
        // position are restored, and two ticks let the teleport settle.
        stop(new ServerStoppingEvent(Main.server()));
        DOORS.forEach(PortalEntity::m_146870_);
        Main.player().m_150110_().f_35935_ = false;
        Main.player().m_21153_(20.0F);
        Main.player().m_8999_(Main.server().m_129783_(), 0.5, 64, 0.5, 0, 0);
        Main.tick(2);
    }

    private static PortalEntity door(double x, double z) {
        PortalEntity door = DMCEntities.PORTAL.get().m_20615_(Main.player().m_284548_());
        door.m_6034_(x, 64, z);
        Main.player().m_284548_().m_7967_(door);
        DOORS.add(door);
        return door;
    }

    private static CPPortalDestinationChosen to(int x, int z, PortalEntity door) {
        // Uses y 64 and the door's entity id, the same door the player must walk through.
        return new CPPortalDestinationChosen(PortalDestinationType.CUSTOM_COORDINATES, null, null, new BlockPos(x, 64, z), door.m_19879_());
    }

    private static List<S2CPortalTravelState> statesFor(ServerPlayer receiver) {
        // Taken from the delivered log in send order, so the last element is the newest state for
        // that receiver.
        return DMCNetwork.INSTANCE.delivered().stream().filter(d -> d.player() == receiver && d.message() instanceof S2CPortalTravelState)
                .map(d -> (S2CPortalTravelState) d.message()).toList();
    }

    static String lastMessage() {
        // Throws if nothing has been shown; PortalPlacementTest reads messages through this too.
        var shown = Minecraft.m_91087_().shownMessages();
        return shown.get(shown.size() - 1);
    }

    private static ServerPlayer watcher(double x, Connection clientEnd) {
        ServerPlayer watcher = new ServerPlayer(Main.server(), Main.player().m_284548_(), new GameProfile(UUID.randomUUID(), "Watcher"));
        watcher.m_6034_(x, 64, 0.5);
        Connection serverEnd = new Connection();
        // The server end is paired with the caller's client end, so packets sent to the watcher
        // pile up until the test calls handleInbound on clientEnd.
        Connection.pair(serverEnd, clientEnd);
        watcher.f_8906_ = new ServerGamePacketListenerImpl(serverEnd, watcher);
        // Added both to the player list and to the level, so tracking and broadcasts reach it.
        Main.server().m_6846_().add(watcher);
        Main.player().m_284548_().m_7967_(watcher);
        return watcher;
    }

    private static void drop(ServerPlayer watcher) {
        watcher.m_284548_().removeEntity(watcher);
        Main.server().m_6846_().remove(watcher);
    }

    private static PortalEntity travelling() {
        return travelling(door -> to(200, 40, door));
    }

    /** A door ahead of the player, and travel through it to where the request says, begun as the client asks. */
    private static PortalEntity travelling(Function<PortalEntity, CPPortalDestinationChosen> request) {
        // The door stands 2 blocks ahead of the player's reset spot, and one tick lets the server
        // handle the request.
        PortalEntity door = door(0.5, 2.5);
        DMCNetwork.sendToServer(request.apply(door));
        Main.tick();
        assertTrue(isTravelling(Main.player()));
        return door;
    }

    @Test
    void aPlayerTravelsThroughTheDoorToTheDestination() {
        var player = Main.player();
        var level = player.m_284548_();
        // Sound counts are taken before the trip, so only its own sounds are inspected at the end.
        var voidLevel = Main.server().m_129880_(VoidEvents.VOID_KEY);
        var watcherClient = new Connection();
        var watcher = watcher(4.5, watcherClient);
        var patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        int sounds = level.playedSounds().size(), voidSounds = voidLevel.playedSounds().size();
        var door = travelling(d -> new CPPortalDestinationChosen(PortalDestinationType.VOID, null, null, null, d.m_19879_()));
        assertEquals("[action bar] Opening the way...", lastMessage());
        var clientDoor = (PortalEntity) Minecraft.m_91087_().f_91073_.m_6815_(door.m_19879_());
        // The client's copy of the door carries the same travel session as the server's.
        assertEquals(door.travelSession(), clientDoor.travelSession());
        // The void destination at 0.5, 1, 0.5 lies in chunk 0, 0, which must already be held by a
        // ticket.
        assertTrue(voidLevel.m_7726_().tickets().stream().anyMatch(t -> t.center().f_45578_ == 0 && t.center().f_45579_ == 0));

        List<PortalTravelPhase> phases = new ArrayList<>();
        List<Integer> firstTick = new ArrayList<>();
        PortalEntity arrival = null;
        // Each iteration ticks the game and then delivers the watcher's packets; the loop records
        // every phase once, with the iteration where it first appeared.
        for (int tick = 0; tick < 400 && !phases.contains(FINISHED); tick++, Main.tick(), watcherClient.handleInbound()) {
            var state = statesFor(player).get(statesFor(player).size() - 1);
            if (!phases.isEmpty() && phases.get(phases.size() - 1) == state.phase()) continue;
            phases.add(state.phase());
            firstTick.add(tick);
            // While travelling, the phase's animation plays and the skill cast event reports true;
            // after FINISHED it reports false.
            if (state.phase() == FINISHED) continue;
            assertEquals(PortalTravelAnimations.forPhase(state.phase()), getRealAnimation(getMainPlayer(patch)).getAccessor());
            assertTrue(isTravelling(player));
            assertTrue(patch.getEventListener().triggerEvents(SKILL_CAST_EVENT, new SkillCastEvent(patch, null, null)));
            if (state.phase() == SEAL_SOURCE) {
                // The client's door seals with the server's.
                var rift = (ProceduralEndPortalParticle) ClientPortalVisuals.effect(clientDoor);
                assertTrue(clientDoor.isClosing() && rift.m_107276_() && rift.closing(0F) > 0F);
            }
            if (state.phase() == TRANSFER) {
                arrival = (PortalEntity) voidLevel.m_6815_(state.portalId());
                assertTrue(arrival.isArrivalPortal() && !arrival.isOpen() && arrival.travelSession().equals(door.travelSession()));
                // Echoes the state's session, revision and dimension as the ready acknowledgement;
                // without it TRANSFER times out, as the later test shows.
                DMCNetwork.sendToServer(new CPPortalTravelReady(state.session(), state.revision(), state.dimension()));
            }
            // The arrival door must be open from OPEN_DESTINATION onward and closed before.
            assertEquals(state.phase().ordinal() >= OPEN_DESTINATION.ordinal(), arrival != null && arrival.isOpen());
        }
        assertEquals(List.of(ALIGN, ENTER, SEAL_SOURCE, TRANSFER, OPEN_DESTINATION, EXIT, SEAL_DESTINATION, RELEASE, FINISHED), phases);
        for (int i = 0; i + 1 < phases.size(); i++) {
            // The gap between a phase's first tick and the next phase's equals that phase's
            // duration, e.g. 26 ticks for ENTER if it lasts 26.
            assertEquals(phases.get(i).duration, firstTick.get(i + 1) - firstTick.get(i), phases.get(i).name());
        }
        var watched = statesFor(watcher);
        // The watcher saw the trip under way and received its end.
        assertTrue(watched.stream().anyMatch(s -> s.phase() == ENTER));
        assertEquals(FINISHED, watched.get(watched.size() - 1).phase());

        assertSame(voidLevel, player.m_284548_());
        // The player ends in the void at the destination, 0.002 above y 1, facing yaw 0, on
        // cooldown and back out of the travel animation.
        PortalPlacementTest.near(player.m_20182_(), 0.5, 1.002, 0.5);
        assertEquals(0, player.m_146908_());
        assertTrue(onCooldown(player) && !isTravelling(player));
        assertFalse(getRealAnimation(getMainPlayer(patch)) instanceof PortalTravelAnimation);
        assertFalse(patch.getEventListener().triggerEvents(SKILL_CAST_EVENT, new SkillCastEvent(patch, null, null)));
        // Both doors are closing and every chunk ticket on both levels has been released.
        assertTrue(door.isClosing() && arrival.isClosing() && level.m_7726_().tickets().isEmpty() && voidLevel.m_7726_().tickets().isEmpty());
        var played = new ArrayList<>(level.playedSounds().subList(sounds, level.playedSounds().size()));
        played.addAll(voidLevel.playedSounds().subList(voidSounds, voidLevel.playedSounds().size()));
        var names = played.stream().map(s -> s.sound().m_11660_().toString()).toList();
        assertTrue(names.contains(SoundEvents.f_11859_.m_11660_().toString()) && names.contains(SoundEvents.f_11860_.m_11660_().toString()));
        // Exactly four stone step sounds across both levels.
        assertEquals(4, names.stream().filter("minecraft:block.stone.step"::equals).count());
        drop(watcher);
    }

    @Test
    void aTripToAKnownWaystoneLandsAtItAndOneToAnUnknownWaystoneIsRefused() {
        var player = Main.player();
        var waystone = new Waystone(UUID.randomUUID(), Level.f_46428_, new BlockPos(40, 64, -30));
        WaystonesAPI.activateWaystone(player, waystone);
        var door = door(0.5, 2.5);
        // A waystone uid the player never activated is refused.
        DMCNetwork.sendToServer(new CPPortalDestinationChosen(PortalDestinationType.WAYSTONE, UUID.randomUUID(), null, null, door.m_19879_()));
        Main.tick();
        assertEquals("[action bar] That destination cannot be reached.", lastMessage());
        travelling(d -> new CPPortalDestinationChosen(PortalDestinationType.WAYSTONE, waystone.getWaystoneUid(), null, null, d.m_19879_()));
        for (int i = 0; i < 400 && isTravelling(player); i++) Main.tick();
        // Put on the waystone by Waystones, then out of the arrival door ahead of it.
        PortalPlacementTest.near(player.m_20182_(), 40.5, 64, -27.75);
        assertEquals("[action bar] Opening the way...", lastMessage());
    }

    @Test
    void refusalsAndAbortsEndTheSession() {
        var player = Main.player();
        var patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        var level = player.m_284548_();
        String unavailable = "[action bar] The portal cannot be used right now.";
        // Four blocks ahead is out of reach, and an arrival door cannot be entered; both are
        // refused with the unavailable message.
        var far = door(0.5, 6.5);
        begin(player, far, to(50, 0, far));
        assertEquals(unavailable, lastMessage());
        var arrivalDoor = door(2.5, 2.5);
        arrivalDoor.configureArrival(UUID.randomUUID(), PortalStyleSync.PROCEDURAL, false);
        begin(player, arrivalDoor, to(50, 0, arrivalDoor));
        assertEquals(unavailable, lastMessage());
        var door = door(0.5, 2.5);
        // With this ability flag set, no session is created.
        player.m_150110_().f_35935_ = true;
        begin(player, door, to(50, 0, door));
        assertNull(door.travelSession());
        player.m_150110_().f_35935_ = false;

        begin(player, door, to(50, 0, door));
        // begin alone creates the door's session but does not yet count as travelling.
        assertTrue(door.travelSession() != null && !isTravelling(player));
        // A second destination through a door that already has a session is refused.
        begin(player, door, to(60, 0, door));
        assertEquals(unavailable, lastMessage());
        DMCNetwork.sendToServer(new CPPortalDestinationChosen(PortalDestinationType.CANCEL, null, Level.f_46428_, BlockPos.f_121853_, door.m_19879_()));
        Main.tick();
        // Cancelling clears the session and starts a cooldown, during which begin creates nothing.
        assertTrue(door.travelSession() == null && onCooldown(player));
        begin(player, door, to(50, 0, door));
        assertNull(door.travelSession());

        // Handlers are called directly where other parts of the mod hear the event too.
        List<Runnable> aborts = List.of(
                () -> player.m_6469_(new DamageSource(player, player), 1),
                () -> MinecraftForge.EVENT_BUS.post(new EntityStunEvent(patch)),
                () -> logout(new PlayerEvent.PlayerLoggedOutEvent(player)),
                () -> changedWorld(new PlayerEvent.PlayerChangedDimensionEvent(player, Level.f_46428_, Level.f_46429_)),
                () -> player.m_6034_(0.5, 64, -1.5),
                () -> stop(new ServerStoppingEvent(Main.server())),
                () -> MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(Main.server().m_6846_(), null)),
                () -> level.setBlock(new BlockPos(0, 64, 1), Blocks.f_50069_.m_49966_()));
        for (Runnable abort : aborts) {
            // Waits out the previous round's cooldown, up to 60 ticks, before starting the next
            // trip.
            for (int i = 0; i < 60 && onCooldown(player); i++) Main.tick();
            player.m_8999_(level, 0.5, 64, 0.5, 0, 0);
            var entrance = travelling();
            abort.run();
            // An abort that ends travel at once must also have put the player back to the idle
            // animation; others get up to 40 ticks.
            if (!isTravelling(player)) assertEquals(Animations.BIPED_IDLE, getMainPlayer(patch).getRealAnimation());
            for (int i = 0; i < 40 && isTravelling(player); i++) Main.tick();
            assertTrue(!isTravelling(player) && entrance.travelSession() == null);
        }
        // The last abort, stone between player and door, is the one whose message is shown.
        assertEquals("[action bar] The path through the portal is blocked.", lastMessage());
        level.setBlock(new BlockPos(0, 64, 1), Blocks.f_50016_.m_49966_());
    }

    @Test
    void whileTravellingActionsAreCancelledALateWatcherIsToldAndTheTransferTimesOut() {
        var player = Main.player();
        travelling();
        Connection farClient = new Connection();
        ServerPlayer farWatcher = watcher(-300.5, farClient);
        // Starting to track mid-trip, the far watcher is still told the current phase.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(farWatcher, player));
        // Attacking and using an item are cancelled during travel; right-clicking empty is not.
        assertTrue(MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, farWatcher)));
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(player)));
        // The player's client drops off, so no ready packet comes.
        var connection = Minecraft.m_91087_().m_91403_();
        Minecraft.m_91087_().setConnection(null);
        // With the client gone no ready packet arrives; after ALIGN, ENTER, SEAL_SOURCE and 107
        // more ticks it is still waiting, and one tick later the arrival times out.
        Main.tick(ALIGN.duration + ENTER.duration + SEAL_SOURCE.duration + 107);
        assertTrue(isTravelling(player));
        Main.tick();
        Minecraft.m_91087_().setConnection(connection);
        assertEquals("[action bar] The arrival took too long.", lastMessage());
        farClient.handleInbound();
        // The late watcher saw only the phase current when it began tracking and the final
        // FINISHED.
        assertEquals(List.of(ALIGN, FINISHED), statesFor(farWatcher).stream().map(S2CPortalTravelState::phase).toList());
        drop(farWatcher);
    }

    @Test
    void phaseTimingAndTheStatePacketsChecks() {
        assertEquals(ALIGN, PREPARING.next());
        // FINISHED is terminal, so next returns itself.
        assertEquals(FINISHED, FINISHED.next());
        // Tick 13 is halfway through ENTER.
        assertEquals(0.5F, ENTER.progress(13));
        // 3(0.25)² − 2(0.25)³ = 0.1875 − 0.03125 = 0.15625.
        assertEquals(0.15625, PortalTravelPhase.smooth(0.25));
        assertTrue(PortalTravelAnimations.WALK.get().getState(1.2F).getState(EntityState.MOVEMENT_LOCKED) && !PortalTravelAnimations.IDLE.get().getState(0).canBasicAttack());
        Vec3 a = new Vec3(0, 64, 2), e = new Vec3(0, 64, 3);
        assertEquals(new Vec3(0, 64, 1.5), new PortalTravelPlacement.Path(a, new Vec3(0, 64, 0), e, 0).at(0.5));
        // A valid state survives encoding and decoding unchanged.
        assertEquals(state(5, 12, a, e, 0), roundTrip(state(5, 12, a, e, 0)));
        // Out-of-range values are refused: revision 1001 and elapsed 401 where 5 and 12 pass, a
        // NaN yaw, an end 7 blocks from its anchor, and an anchor at x 4.0E7.
        for (S2CPortalTravelState bad : List.of(state(1001, 12, a, e, 0), state(5, 401, a, e, 0), state(5, 12, a, e, Float.NaN),
                state(5, 12, a, new Vec3(0, 64, 9), 0), state(5, 12, new Vec3(4.0E7, 64, 2), e, 0))) {
            assertThrows(IllegalArgumentException.class, () -> roundTrip(bad));
        }
    }

    private static S2CPortalTravelState state(int revision, int elapsed, Vec3 anchor, Vec3 end, float yaw) {
        // Fixed ids, overworld and the EXIT phase; only the fields under test vary.
        return new S2CPortalTravelState(new UUID(1, 2), new UUID(3, 4), 1, 2, Level.f_46428_, EXIT, revision, elapsed, 99L,
                new PortalTravelPlacement.Path(anchor, new Vec3(0, 64, 0), end, yaw), 0);
    }

    private static S2CPortalTravelState roundTrip(S2CPortalTravelState state) {
        // A fresh buffer each time, so nothing is left over from an earlier trip; an
        // IllegalArgumentException from either step fails the round trip.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        S2CPortalTravelState.encode(state, buf);
        return S2CPortalTravelState.decode(buf);
    }
}
