/*
 * Drives a booted client and its integrated server through portal travel and checks what the local
 * client does during it. Some tests ask the server for travel through a freshly spawned door, then
 * tick and render until the relayed S2CPortalTravelState messages reach FINISHED. Others feed
 * ClientPortalTravel hand-built states directly. ClientPortalTravel is static and shared by every
 * test, so tests that feed it call reset at the end. The server-side travel cooldown is waited out
 * before a new trip and again after the class. Shot choice and collision pull-in are checked on
 * standalone PortalTravelCameraRig instances against blocks placed in the client level.
 */
package com.welrelio.invincible_dmc.client.portal;

import static com.welrelio.invincible_dmc.entity.portal.PortalTravelPhase.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welrelio.invincible_dmc.client.config.YamatoClientConfig;
import com.welrelio.invincible_dmc.client.portal.PortalTravelCameraRig.Shot;
import com.welrelio.invincible_dmc.entity.DMCEntities;
import com.welrelio.invincible_dmc.entity.portal.*;
import com.welrelio.invincible_dmc.entity.portal.PortalTravelPlacement.Path;
import com.welrelio.invincible_dmc.gameassets.animations.portal.PortalTravelAnimations;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPPortalDestinationChosen;
import com.welrelio.invincible_dmc.network.server.S2CPortalTravelState;
import com.welrelio.invincible_dmc.utils.vfx.CinematicBarsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.Input;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

class PortalTravelClientTest {
    private static final Minecraft MC = Minecraft.m_91087_();
    /**
     * Every state built by state() carries this one session id.
     */
    private static final UUID SESSION = UUID.randomUUID();

    @BeforeAll
    static void boot() {
        // The client and server must be up before ClientPortalTravel is cleared, and before any
        // test ticks them.
        Main.start();
        ClientPortalTravel.reset();
    }

    @AfterAll
    static void putThePlayerBack() {
        // Waits out the player's travel cooldown for at most 60 ticks, so teardown cannot hang on
        // a cooldown that never clears.
        for (int i = 0; i < 60 && PortalTravelManager.onCooldown(Main.player()); i++) Main.tick();
        // Puts the player back at 0.5, 64, 0.5 so later classes start from a known spot; the two
        // ticks let that reach the client.
        Main.player().m_8999_(Main.server().m_129783_(), 0.5, 64, 0.5, 0, 0);
        Main.tick(2);
    }

    /** A door 2 blocks ahead of the player, and travel through it asked for. */
    private static PortalEntity travel() {
        // The door goes two blocks along z from the player at a fixed y of 64, and the chosen
        // destination is 30 blocks along both x and z. For example, a player at (10, 64, 5) gets a
        // door at (10, 64, 7) and a target built from (40, 64, 35). The door's id goes into the
        // request, and the door is returned so the caller can remove it when done.
        Vec3 at = Main.player().m_20182_();
        PortalEntity door = DMCEntities.PORTAL.get().m_20615_(Main.player().m_284548_());
        door.m_6034_(at.f_82479_, 64, at.f_82481_ + 2);
        Main.player().m_284548_().m_7967_(door);
        DMCNetwork.sendToServer(new CPPortalDestinationChosen(PortalDestinationType.CUSTOM_COORDINATES, null, null,
                BlockPos.m_274446_(at.m_82520_(30, 0, 30)), door.m_19879_()));
        return door;
    }

    private static Object clientAnimation() {
        // Reads the animation that the local player's Epic Fight animator is really playing, which
        // the tests compare with PortalTravelAnimations.WALK or with an idle.
        return EpicFightCapabilities.getEntityPatch(MC.f_91074_, LocalPlayerPatch.class).getAnimator().getPlayerFor(null).getRealAnimation();
    }

    @Test
    void theLocalPlayerPlaysTheTravelAsACinematic() {
        // The refraction pass is direct OpenGL, which the frames here cannot run.
        YamatoClientConfig.PORTAL_TRAVEL_SCREEN_EFFECTS.set(false);
        // Lock-on is switched on before the trip, so the loop can check that travel suspends it
        // and the end can check that it comes back.
        EpicFightCameraAPI lockOn = EpicFightCameraAPI.getInstance();
        lockOn.setFocusingEntity(new Zombie(MC.f_91073_));
        lockOn.setLockOn(true);
        // Only messages delivered after this count are searched, so states left over from earlier
        // tests are never read.
        int from = DMCNetwork.INSTANCE.delivered().size();
        PortalEntity door = travel();
        List<PortalTravelPhase> phases = new ArrayList<>();
        // Stops at FINISHED or after 400 ticks; a trip that never finishes then fails the phase
        // list assertion below.
        for (int i = 0; i < 400 && !phases.contains(FINISHED); i++) {
            Main.tick();
            // A frame is rendered each tick so render-time hooks also run during the trip.
            MC.f_91063_.render(0F);
            var delivered = DMCNetwork.INSTANCE.delivered();
            // Takes the newest S2CPortalTravelState among this trip's deliveries; orElseThrow
            // fails the test if none has arrived yet.
            var state = (S2CPortalTravelState) delivered.subList(from, delivered.size()).stream().map(d -> d.message())
                    .filter(S2CPortalTravelState.class::isInstance).reduce((a, b) -> b).orElseThrow();
            PortalTravelPhase phase = state.phase();
            // Each phase is kept once, in order of first sight, which is the order the final
            // assertion requires.
            if (!phases.contains(phase)) phases.add(phase);
            // PREPARING and FINISHED lie outside the cinematic, so the client-side checks below do
            // not apply to them.
            if (phase == FINISHED || phase == PREPARING) continue;
            assertTrue(ClientPortalTravel.active() && !lockOn.isLockingOnTarget());
            // The camera is first person only in RELEASE and third-person back in every other
            // cinematic phase.
            assertEquals(phase == RELEASE ? CameraType.FIRST_PERSON : CameraType.THIRD_PERSON_BACK, MC.f_91066_.m_92176_());
            // A movement input with f_108572_ set is posted, and the travel handler must hand it
            // back cleared.
            Input input = new Input();
            input.f_108572_ = true;
            MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(MC.f_91074_, input));
            assertFalse(input.f_108572_);
            var use = new InputEvent.InteractionKeyMappingTriggered();
            // The interaction key event must come back cancelled, since post returned true, and it
            // must not swing the hand.
            assertTrue(MinecraftForge.EVENT_BUS.post(use) && !use.shouldSwingHand());
            GuiGraphics gui = new GuiGraphics();
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui, 0F));
            // A blackout is any untextured, opaque black draw as tall as the value m_280206_ gives
            // for the GUI.
            boolean black = gui.drawn().stream().anyMatch(d -> d.texture() == null && d.color() == 0xFF000000 && d.height() == gui.m_280206_());
            // TRANSFER is always blacked out; ENTER and EXIT are checked below for the opposite.
            if (phase == TRANSFER) assertTrue(black);
            if (phase != ENTER && phase != EXIT) continue;
            // On the path, filmed from the rig's shot, not blacked out.
            Vec3 feet = MC.f_91074_.m_20182_(), along = state.path().end().m_82546_(state.path().start());
            // t is how far along the start-to-end line the feet project, and the next assertion
            // requires the feet to lie on that line within 1E-6.
            double t = feet.m_82546_(state.path().start()).m_82526_(along) / along.m_82556_();
            assertEquals(0, feet.m_82554_(state.path().start().m_82549_(along.m_82490_(t))), 1E-6);
            // More than one block between the value read here and a point 1.62 above the feet
            // shows the view is not taken from the player's own position.
            assertTrue(MC.f_91063_.m_109153_().m_90583_().m_82554_(feet.m_82520_(0, 1.62, 0)) > 1);
            assertEquals(PortalTravelAnimations.WALK, clientAnimation());
            assertFalse(black);
            // By EXIT the cinematic bars must be fully in, at progress 1.
            if (phase == EXIT) assertEquals(1F, CinematicBarsUtils.progress(0F));
        }
        // Past TRANSFER only because the client itself told the server it was ready for the arrival.
        assertEquals(List.of(ALIGN, ENTER, SEAL_SOURCE, TRANSFER, OPEN_DESTINATION, EXIT, SEAL_DESTINATION, RELEASE, FINISHED), phases);
        assertFalse(ClientPortalTravel.active());
        assertEquals(CameraType.FIRST_PERSON, MC.f_91066_.m_92176_());
        // Lock-on is restored once travel ends, with the same focus entity set at the start.
        assertTrue(lockOn.isLockingOnTarget());
        // Ten more ticks let the bars retract fully to 0.
        Main.tick(10);
        assertEquals(0F, CinematicBarsUtils.progress(0F));
        // Lock-on, the door and the screen-effects setting are all shared with other tests, so
        // each is put back.
        lockOn.setLockOn(false);
        lockOn.setFocusingEntity(null);
        door.m_146870_();
        YamatoClientConfig.PORTAL_TRAVEL_SCREEN_EFFECTS.set(true);
    }

    @Test
    void aTravelCutShortGivesTheClientItsLivingMotionBack() {
        // Registers BIPED_IDLE as the IDLE motion so there is a known animation for the client to
        // return to.
        EpicFightCapabilities.getEntityPatch(MC.f_91074_, LocalPlayerPatch.class).getClientAnimator()
                .addLivingAnimation(LivingMotions.IDLE, Animations.BIPED_IDLE);
        // The previous test's trip may have left the player on cooldown, which would block a new
        // travel request.
        for (int i = 0; i < 60 && PortalTravelManager.onCooldown(Main.player()); i++) Main.tick();
        PortalEntity door = travel();
        // Waits up to 40 ticks for the walk animation, which shows the travel has reached the
        // client.
        for (int i = 0; i < 40 && clientAnimation() != PortalTravelAnimations.WALK; i++) Main.tick();
        assertTrue(ClientPortalTravel.active());
        // An attack on the travelling server player is what cuts the trip short here.
        MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(Main.player(), new DamageSource(Main.player(), Main.player()), 1));
        // The client takes in the FINISHED state (the host's idle has no length, so it ends with the next tick).
        MC.m_91403_().m_104910_().handleInbound();
        assertFalse(ClientPortalTravel.active());
        assertEquals(Animations.BIPED_IDLE, clientAnimation());
        door.m_146870_();
    }

    /**
     * Builds a state from fixed values except the player, phase, path and revision; revision fills
     * two argument slots, and the dimension is that of the client level.
     */
    private static S2CPortalTravelState state(UUID player, PortalTravelPhase phase, int revision, Path path) {
        return new S2CPortalTravelState(SESSION, player, -1, 42, MC.f_91073_.m_46472_(), phase, revision, 0, revision, path, 0F);
    }

    @Test
    void escapeWhilePreparingAsksTheServerToCancel() {
        // A PREPARING state for the local player must not start the client-side cinematic.
        ClientPortalTravel.accept(state(MC.f_91074_.m_20148_(), PREPARING, 0, new Path(Vec3.f_82478_, Vec3.f_82478_, Vec3.f_82478_, 0F)));
        assertFalse(ClientPortalTravel.active());
        // The count taken before the key press limits the check to messages the press caused.
        var handled = DMCNetwork.INSTANCE.handled();
        int before = handled.size();
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_PRESS));
        Main.tick();
        // Exactly one destination message must follow, and it must carry CANCEL.
        assertEquals(List.of(PortalDestinationType.CANCEL), handled.subList(before, handled.size()).stream()
                .filter(CPPortalDestinationChosen.class::isInstance).map(m -> ((CPPortalDestinationChosen) m).type()).toList());
        // Clears the PREPARING state so it cannot leak into other tests.
        ClientPortalTravel.reset();
    }

    @Test
    void theRigPicksItsShotByNearnessSideAndClearance() {
        // A path lying along z near 40, with x fixed at 0.5.
        Path path = new Path(new Vec3(0.5, 64, 40.5), new Vec3(0.5, 64, 39.5), new Vec3(0.5, 64, 41.5), 0F);
        PortalTravelCameraRig rig = new PortalTravelCameraRig(), near = new PortalTravelCameraRig();
        // Each rig picks its shot on its first frame: ALIGN at 0 gives ARC_REVEAL, and ENTER at 3
        // with the first flag set gives NEAR_GLIDE.
        rig.frame(path, ALIGN, 0, false, false);
        near.frame(path, ENTER, 3, true, false);
        assertEquals(List.of(Shot.ARC_REVEAL, Shot.NEAR_GLIDE), List.of(rig.shot(), near.shot()));
        // A new side chooses again; the shot then stays for the rest of that side.
        rig.frame(path, EXIT, 5, false, true);
        // RELEASE keeps the shot chosen at the EXIT frame, so LOW_REVEAL is the one the EXIT frame
        // picked.
        rig.frame(path, RELEASE, 5, true, false);
        assertEquals(Shot.LOW_REVEAL, rig.shot());
        // Walls on both sides behind the door leave only the straight dolly clear.
        List<BlockPos> walls = new ArrayList<>();
        // Two stone slabs, each 1 by 4 by 4, at x -1 and x 1, y 64 to 67 and z 36 to 39, flank the
        // area behind the path on both sides.
        for (int x : new int[] {-1, 1}) for (int y = 64; y < 68; y++) for (int z = 36; z < 40; z++) walls.add(new BlockPos(x, y, z));
        walls.forEach(pos -> MC.f_91073_.setBlock(pos, Blocks.f_50069_.m_49966_()));
        // A fresh rig is needed because a rig keeps its shot once chosen for a side.
        rig = new PortalTravelCameraRig();
        rig.frame(path, ALIGN, 0, false, false);
        assertEquals(Shot.AXIAL_DOLLY, rig.shot());
        Vec3 target = new Vec3(0.5, 65.1, 39.9);
        // The ray 0.14 to the side meets the wall first: 0.2 of the way, less the 0.18 margin.
        assertEquals(0.2 * new Vec3(1.8, 0.6, -3.6).m_82553_() - 0.18,
                PortalTravelCameraRig.resolveCollision(target, new Vec3(2.3, 65.7, 36.3)).m_82554_(target), 1E-6);
        // Removes the walls so later tests in the shared client level find the area open.
        walls.forEach(pos -> MC.f_91073_.setBlock(pos, Blocks.f_50016_.m_49966_()));
    }

    @Test
    void travellersHideWhileSealedAwayAndPastTheDoorPlane() {
        // The zombie is never added to a level; only its id and position are used.
        Zombie body = new Zombie(MC.f_91073_);
        // The door plane sits at z 1, with points one block before and after it.
        Path path = new Path(new Vec3(0.5, 64, 1.0), new Vec3(0.5, 64, 0.0), new Vec3(0.5, 64, 2.0), 0F);
        int revision = 0;
        for (PortalTravelPhase phase : List.of(ENTER, SEAL_SOURCE, TRANSFER, OPEN_DESTINATION, EXIT, SEAL_DESTINATION)) {
            // Revision goes up by one with each state fed in.
            ClientPortalTravel.accept(state(body.m_20148_(), phase, ++revision, path));
            // The two z positions, 0.7 and 1.3, sit on either side of the door plane at z 1.
            for (double z : new double[] {0.7, 1.3}) {
                body.m_6034_(0.5, 64, z);
                // Besides phases whose hidden() is true, a body is hidden in ENTER once past 1.22
                // and in EXIT while before 0.78, which is 0.22 beyond the plane each way. So at
                // 1.3 the body is hidden in ENTER, and at 0.7 it is hidden in EXIT.
                boolean expected = phase.hidden() || phase == ENTER && z > 1.22 || phase == EXIT && z < 0.78;
                assertEquals(expected, ClientPortalTravel.hidden(body), phase + " at " + z);
            }
        }
        // The local player has no state fed in, so it is never hidden here.
        assertFalse(ClientPortalTravel.hidden(MC.f_91074_));
        ClientPortalTravel.reset();
    }
}
