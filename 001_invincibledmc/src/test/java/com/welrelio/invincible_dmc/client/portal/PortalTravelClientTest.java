package com.welrelio.invincible_dmc.client.portal;

import static com.welrelio.invincible_dmc.entity.portal.PortalTravelPhase.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welrelio.invincible_dmc.client.config.YamatoClientConfig;
import com.welrelio.invincible_dmc.entity.DMCEntities;
import com.welrelio.invincible_dmc.entity.portal.PortalDestinationType;
import com.welrelio.invincible_dmc.entity.portal.PortalEntity;
import com.welrelio.invincible_dmc.entity.portal.PortalTravelManager;
import com.welrelio.invincible_dmc.entity.portal.PortalTravelPhase;
import com.welrelio.invincible_dmc.entity.portal.PortalTravelPlacement.Path;
import com.welrelio.invincible_dmc.gameassets.animations.portal.PortalTravelAnimations;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPPortalDestinationChosen;
import com.welrelio.invincible_dmc.network.client.CPPortalTravelReady;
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
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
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
    private static final UUID SESSION = UUID.randomUUID();

    @BeforeAll
    static void boot() {
        Main.start();
        ClientPortalTravel.reset();
    }

    @AfterAll
    static void putThePlayerBack() {
        for (int i = 0; i < 60 && PortalTravelManager.onCooldown(Main.player()); i++) Main.tick();
        Main.player().m_8999_(Main.server().m_129783_(), 0.5, 64, 0.5, 0, 0);
        Main.tick(2);
    }

    private static PortalEntity door(double x, double z) {
        PortalEntity door = DMCEntities.PORTAL.get().m_20615_(Main.player().m_284548_());
        door.m_6034_(x, 64, z);
        Main.player().m_284548_().m_7967_(door);
        return door;
    }

    private static S2CPortalTravelState state(UUID player, ResourceKey<Level> dimension, PortalTravelPhase phase, int revision, Path path) {
        return new S2CPortalTravelState(SESSION, player, -1, -1, dimension, phase, revision, 0, revision, path, 0F);
    }

    private static <T> List<T> handled(Class<T> type) {
        return DMCNetwork.INSTANCE.handled().stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void theLocalPlayerPlaysTheTravelAsACinematic() {
        // The refraction pass is direct OpenGL, which the frames here cannot run.
        YamatoClientConfig.PORTAL_TRAVEL_SCREEN_EFFECTS.set(false);
        EpicFightCameraAPI lockOn = EpicFightCameraAPI.getInstance();
        lockOn.setFocusingEntity(new Zombie(MC.f_91073_));
        lockOn.setLockOn(true);
        int readyBefore = handled(CPPortalTravelReady.class).size();
        PortalEntity door = door(0.5, 2.5);
        int from = DMCNetwork.INSTANCE.delivered().size();
        DMCNetwork.sendToServer(new CPPortalDestinationChosen(PortalDestinationType.CUSTOM_COORDINATES, null, null, new BlockPos(200, 64, 40), door.m_19879_()));
        List<PortalTravelPhase> phases = new ArrayList<>();
        for (int i = 0; i < 400 && !phases.contains(FINISHED); i++) {
            Main.tick();
            MC.f_91063_.render(0F);
            var delivered = DMCNetwork.INSTANCE.delivered();
            var states = delivered.subList(from, delivered.size()).stream()
                    .filter(d -> d.player() == Main.player() && d.message() instanceof S2CPortalTravelState).toList();
            S2CPortalTravelState state = (S2CPortalTravelState) states.get(states.size() - 1).message();
            if (!phases.contains(state.phase())) phases.add(state.phase());
            if (state.phase() == FINISHED || state.phase() == PREPARING) continue;
            assertTrue(ClientPortalTravel.active());
            assertEquals(state.phase() == RELEASE ? CameraType.FIRST_PERSON : CameraType.THIRD_PERSON_BACK, MC.f_91066_.m_92176_());
            assertFalse(lockOn.isLockingOnTarget());
            Input input = new Input();
            input.f_108567_ = 1F;
            input.f_108572_ = true;
            MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(MC.f_91074_, input));
            assertTrue(input.f_108567_ == 0F && !input.f_108572_);
            var use = new InputEvent.InteractionKeyMappingTriggered();
            assertTrue(MinecraftForge.EVENT_BUS.post(use) && !use.shouldSwingHand());
            if (state.phase() == ENTER || state.phase() == EXIT) {
                // On the path, and filmed from the rig's shot rather than the eyes.
                Vec3 feet = MC.f_91074_.m_20182_(), along = state.path().end().m_82546_(state.path().start());
                double t = feet.m_82546_(state.path().start()).m_82526_(along) / along.m_82556_();
                assertEquals(0, feet.m_82554_(state.path().start().m_82549_(along.m_82490_(t))), 1E-6);
                assertTrue(MC.f_91063_.m_109153_().m_90583_().m_82554_(feet.m_82520_(0, 1.62, 0)) > 1);
                assertEquals(PortalTravelAnimations.WALK, clientAnimation());
            }
            if (state.phase() == EXIT) assertEquals(1F, CinematicBarsUtils.progress(0F));
            GuiGraphics gui = new GuiGraphics();
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui, 0F));
            boolean black = gui.drawn().stream().anyMatch(d -> d.texture() == null && d.color() == 0xFF000000 && d.height() == gui.m_280206_());
            if (state.phase() == TRANSFER || state.phase() == ENTER || state.phase() == EXIT) {
                assertEquals(state.phase() == TRANSFER, black, state.phase().name());
            }
        }
        // The client itself told the server it was ready for the arrival.
        assertEquals(List.of(ALIGN, ENTER, SEAL_SOURCE, TRANSFER, OPEN_DESTINATION, EXIT, SEAL_DESTINATION, RELEASE, FINISHED), phases);
        assertTrue(handled(CPPortalTravelReady.class).size() > readyBefore);
        assertFalse(ClientPortalTravel.active());
        assertEquals(CameraType.FIRST_PERSON, MC.f_91066_.m_92176_());
        assertTrue(lockOn.isLockingOnTarget());
        Main.tick(10);
        assertEquals(0F, CinematicBarsUtils.progress(0F));
        lockOn.setLockOn(false);
        lockOn.setFocusingEntity(null);
        door.m_146870_();
        YamatoClientConfig.PORTAL_TRAVEL_SCREEN_EFFECTS.set(true);
    }

    private static Object clientAnimation() {
        return EpicFightCapabilities.getEntityPatch(MC.f_91074_, LocalPlayerPatch.class).getAnimator().getPlayerFor(null).getRealAnimation();
    }

    @Test
    void aTravelCutShortGivesTheClientItsLivingMotionBack() {
        EpicFightCapabilities.getEntityPatch(MC.f_91074_, LocalPlayerPatch.class).getClientAnimator()
                .addLivingAnimation(LivingMotions.IDLE, Animations.BIPED_IDLE);
        for (int i = 0; i < 60 && PortalTravelManager.onCooldown(Main.player()); i++) Main.tick();
        Vec3 at = Main.player().m_20182_();
        PortalEntity door = door(at.f_82479_, at.f_82481_ + 2);
        DMCNetwork.sendToServer(new CPPortalDestinationChosen(PortalDestinationType.CUSTOM_COORDINATES, null, null,
                BlockPos.m_274446_(at.m_82520_(30, 0, 30)), door.m_19879_()));
        for (int i = 0; i < 40 && clientAnimation() != PortalTravelAnimations.WALK; i++) Main.tick();
        assertTrue(ClientPortalTravel.active());
        MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(Main.player(), new DamageSource(Main.player(), Main.player()), 1));
        // The client takes in the FINISHED state (the host's idle has no length, so it ends with the next tick).
        MC.m_91403_().m_104910_().handleInbound();
        assertFalse(ClientPortalTravel.active());
        assertEquals(Animations.BIPED_IDLE, clientAnimation());
        door.m_146870_();
    }

    @Test
    void escapeWhilePreparingAsksTheServerToCancel() {
        Path path = new Path(new Vec3(0.5, 64, 2.5), new Vec3(0.5, 64, 1.5), new Vec3(0.5, 64, 3.5), 0F);
        ClientPortalTravel.accept(new S2CPortalTravelState(SESSION, MC.f_91074_.m_20148_(), MC.f_91074_.m_19879_(), 42,
                MC.f_91073_.m_46472_(), PREPARING, 0, 0, 0, path, 0F));
        assertFalse(ClientPortalTravel.active());
        int before = handled(CPPortalDestinationChosen.class).size();
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(GLFW.GLFW_KEY_A, GLFW.GLFW_PRESS));
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_PRESS));
        Main.tick();
        var sent = handled(CPPortalDestinationChosen.class);
        assertEquals(before + 1, sent.size());
        assertEquals(PortalDestinationType.CANCEL, sent.get(before).type());
        ClientPortalTravel.reset();
    }

    @Test
    void theRigPicksItsShotByNearnessSideAndClearance() {
        Path path = new Path(new Vec3(0.5, 64, 40.5), new Vec3(0.5, 64, 39.5), new Vec3(0.5, 64, 41.5), 0F);
        PortalTravelCameraRig rig = new PortalTravelCameraRig();
        rig.frame(path, ALIGN, 0, false, false);
        assertEquals(PortalTravelCameraRig.Shot.ARC_REVEAL, rig.shot());
        rig.frame(path, EXIT, 5, false, true);
        assertEquals(PortalTravelCameraRig.Shot.LOW_REVEAL, rig.shot());
        // The shot stays for the rest of its side.
        rig.frame(path, RELEASE, 5, true, false);
        assertEquals(PortalTravelCameraRig.Shot.LOW_REVEAL, rig.shot());
        rig = new PortalTravelCameraRig();
        rig.frame(path, ENTER, 3, true, false);
        assertEquals(PortalTravelCameraRig.Shot.NEAR_GLIDE, rig.shot());
        // Walls on both sides behind the door leave only the straight dolly clear.
        List<BlockPos> walls = new ArrayList<>();
        for (int x : new int[] {-1, 1}) for (int y = 64; y < 68; y++) for (int z = 36; z < 40; z++) walls.add(new BlockPos(x, y, z));
        walls.forEach(pos -> MC.f_91073_.setBlock(pos, Blocks.f_50069_.m_49966_()));
        rig = new PortalTravelCameraRig();
        rig.frame(path, ALIGN, 0, false, false);
        assertEquals(PortalTravelCameraRig.Shot.AXIAL_DOLLY, rig.shot());
        Vec3 target = new Vec3(0.5, 65.1, 39.9);
        Vec3 clamped = PortalTravelCameraRig.resolveCollision(target, new Vec3(2.3, 65.7, 36.3));
        // The ray 0.14 to the side meets the wall first: 0.2 of the way, less the 0.18 margin.
        assertEquals(0.2 * new Vec3(1.8, 0.6, -3.6).m_82553_() - 0.18, clamped.m_82554_(target), 1E-6);
        walls.forEach(pos -> MC.f_91073_.setBlock(pos, Blocks.f_50016_.m_49966_()));
    }

    @Test
    void travellersHideWhileSealedAwayAndPastTheDoorPlane() {
        Zombie body = new Zombie(MC.f_91073_);
        ResourceKey<Level> here = MC.f_91073_.m_46472_();
        Path path = new Path(new Vec3(0.5, 64, 1.0), new Vec3(0.5, 64, 0.0), new Vec3(0.5, 64, 2.0), 0F);
        int revision = 0;
        for (PortalTravelPhase phase : List.of(ENTER, SEAL_SOURCE, TRANSFER, OPEN_DESTINATION, EXIT, SEAL_DESTINATION)) {
            ClientPortalTravel.accept(state(body.m_20148_(), here, phase, ++revision, path));
            for (double z : new double[] {0.7, 1.3}) {
                body.m_6034_(0.5, 64, z);
                boolean expected = phase.hidden() || phase == ENTER && z > 1.22 || phase == EXIT && z < 0.78;
                assertEquals(expected, ClientPortalTravel.hidden(body), phase + " at " + z);
            }
        }
        ClientPortalTravel.accept(state(body.m_20148_(), Level.f_46429_, TRANSFER, ++revision, path));
        assertFalse(ClientPortalTravel.hidden(body));
        assertFalse(ClientPortalTravel.hidden(MC.f_91074_));
        ClientPortalTravel.reset();
    }
}
