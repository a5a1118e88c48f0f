/*
 * Plays back server-sent portal travel state on the client. Each S2CPortalTravelState packet is
 * merged by accept into a per-player Actor record. The tick handler then drives that player's Epic
 * Fight travel animation; for the local player it also pins position, velocity and yaw and sends a
 * readiness acknowledgement during TRANSFER. For the local player, accept saves the camera type,
 * camera pose and lock-on target once. The camera, FOV and overlay handlers then build the view
 * from PortalTravelCameraRig frames, blending in during ALIGN and out during RELEASE, while the
 * input handlers cancel or clear player input. Shared state is the static clock, advanced once per
 * unpaused client tick, and release, which undoes animation, camera and lock-on changes for one
 * player.
 */
package com.welrelio.invincible_dmc.client.portal;

import com.welrelio.invincible_dmc.DMConfig;
import com.welrelio.invincible_dmc.api.animation.types.PortalTravelAnimation;
import com.welrelio.invincible_dmc.client.config.YamatoClientConfig;
import com.welrelio.invincible_dmc.client.input.DMComboEngine;
import com.welrelio.invincible_dmc.client.particles.portal.ClientPortalVisuals;
import com.welrelio.invincible_dmc.entity.portal.PortalDestinationType;
import com.welrelio.invincible_dmc.entity.portal.PortalEntity;
import com.welrelio.invincible_dmc.entity.portal.PortalTravelPhase;
import com.welrelio.invincible_dmc.entity.portal.PortalTravelPlacement;
import com.welrelio.invincible_dmc.gameassets.animations.portal.PortalTravelAnimations;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPPortalDestinationChosen;
import com.welrelio.invincible_dmc.network.client.CPPortalTravelReady;
import com.welrelio.invincible_dmc.network.server.S2CPortalTravelState;
import com.welrelio.invincible_dmc.utils.DMCAnimationUtils;
import com.welrelio.invincible_dmc.utils.vfx.CinematicBarsUtils;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Client-side portal travel playback, input capture, and camera takeover.
 */
@Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT)
public final class ClientPortalTravel {
    /**
     * Latest travel record per travelling player UUID; a packet for a new session replaces the
     * record, one for the same session updates it in place.
     */
    private static final Map<UUID, Actor> ACTORS = new HashMap<>();
    /**
     * Finished session ids mapped to the clock tick after which they are forgotten; until then
     * accept drops every packet for those sessions, so late packets cannot restart travel.
     */
    private static final Map<UUID, Long> FINISHED = new HashMap<>();
    /**
     * Local tick counter, advanced only by tick at END of unpaused client ticks; ages, timeouts
     * and FINISHED deadlines are all measured against it.
     */
    private static long clock;
    private static UUID localActor;
    /**
     * Camera type before takeover; null means nothing has been captured yet, which gates the
     * one-time capture in accept and is cleared again in release.
     */
    private static CameraType savedCamera;
    /**
     * Camera pose at takeover time, used as the start of the ALIGN blend in camera.
     */
    private static Vec3 initialCamera;
    private static float initialCameraYaw;
    private static float initialCameraPitch;
    /**
     * Lock-on target to restore after travel, or null if none was active.
     */
    private static UUID savedLockTarget;
    /**
     * Tracks whether this class opened the cinematic bars, so open and close are each issued only
     * once per change.
     */
    private static boolean portalBarsOpen;

    private ClientPortalTravel() {}

    /**
     * Per-player playback record; the camera rig, acknowledgement and origin fields survive across
     * packets of one session because accept reuses the Actor.
     */
    private static final class Actor {
        S2CPortalTravelState state;
        final PortalTravelCameraRig cameraRig = new PortalTravelCameraRig();
        /**
         * Clock value when the current state arrived.
         */
        long received;
        /**
         * Estimated server ticks per client tick, kept in 0.1 to 1 by accept.
         */
        float serverRate = 1.0F;
        /**
         * Revision for which CPPortalTravelReady was already sent; -1 means none.
         */
        int acknowledged = -1;
        /**
         * Last source-side dimension and anchor, used by camera to tell cross-world and nearby
         * same-world destinations apart.
         */
        ResourceKey<Level> originWorld;
        Vec3 originAnchor;

        Actor(S2CPortalTravelState state) {
            this.state = state;
            this.received = clock;
        }

        /**
         * Extrapolates phase age from the server's elapsed value plus client ticks since receipt,
         * scaled by serverRate and capped at 12 ticks so a stalled packet stream cannot run far
         * ahead. Example: elapsed 5, 3 ticks since receipt, partialTick 0.5, rate 1 gives 8.5;
         * after 30 silent ticks it stays at 17.
         */
        float age(float partialTick) {
            return state.elapsed() + Math.min(12.0F, (clock - received + partialTick) * serverRate);
        }
    }

    /**
     * Merges one state packet; order matters: finished-session filter, stale-packet filter,
     * FINISHED handling, actor update, then local camera capture.
     */
    public static void accept(S2CPortalTravelState state) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (FINISHED.containsKey(state.session())) return;

        // Same-session packets whose revision or server tick goes backwards are dropped; equal
        // values still pass.
        Actor previous = ACTORS.get(state.player());
        if (previous != null
                && previous.state.session().equals(state.session())
                && (state.revision() < previous.state.revision()
                || state.serverTick() < previous.state.serverTick())) {
            return;
        }
        // A FINISHED packet only releases an actor of that same session; an actor already on a
        // newer session is left alone.
        if (state.phase() == PortalTravelPhase.FINISHED) {
            FINISHED.put(state.session(), clock + 400);
            if (previous != null && previous.state.session().equals(state.session())) {
                release(state.player());
            }
            return;
        }

        // Reusing the previous Actor keeps its camera rig, acknowledged revision and origin for
        // the same session.
        Actor actor = previous != null && previous.state.session().equals(state.session())
                ? previous : new Actor(state);
        // Rate is server ticks advanced over client ticks elapsed; e.g. server tick +4 while 8
        // client ticks passed gives 0.5. The clock > received guard avoids dividing by zero.
        if (actor == previous && clock > actor.received && state.serverTick() > actor.state.serverTick()) {
            actor.serverRate = Mth.m_14036_(
                    (float) (state.serverTick() - actor.state.serverTick()) / (clock - actor.received),
                    0.1F, 1.0F
            );
        }
        // Origin fields only update on source-side phases, so destination-side packets keep the
        // last source values.
        if (!state.phase().destinationSide()) {
            actor.originWorld = state.dimension();
            actor.originAnchor = state.path().anchor();
        }
        actor.state = state;
        actor.received = clock;
        ACTORS.put(state.player(), actor);

        // Because && binds tighter than ||, this matches either the current local player's UUID or
        // a player already recorded as localActor.
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_20148_().equals(state.player())
                || state.player().equals(localActor)) {
            localActor = state.player();
            // Runs once per takeover: savedCamera stays set until release clears it, and PREPARING
            // never triggers a capture.
            if (state.phase() != PortalTravelPhase.PREPARING && savedCamera == null) {
                savedCamera = minecraft.f_91066_.m_92176_();
                minecraft.m_91152_(null);
                Camera camera = minecraft.f_91063_.m_109153_();
                initialCamera = camera.m_90583_();
                initialCameraYaw = camera.m_90590_();
                initialCameraPitch = camera.m_90589_();
                EpicFightCameraAPI cameraApi = EpicFightCameraAPI.getInstance();
                // A target is remembered only while lock-on is active and a focus entity exists;
                // lock-on is then switched off for the journey.
                savedLockTarget = cameraApi.isLockingOnTarget()
                        && cameraApi.getFocusingEntity() != null
                        ? cameraApi.getFocusingEntity().m_20148_()
                        : null;
                cameraApi.setLockOn(false);
                DMComboEngine.onPortalTravelBoundary();
            }
            updateCinematicBars();
        }
    }

    private static void updateCinematicBars() {
        // controlsCamera implies local() is non-null, so the short-circuit keeps local().state
        // from being read on null.
        boolean wanted = controlsCamera()
                && DMConfig.CINEMATIC_BARS_ENABLED.get()
                && local().state.phase() != PortalTravelPhase.RELEASE;
        if (wanted == portalBarsOpen) return;
        if (wanted) {
            // Open and close rates are 20 divided by a phase duration in ticks, so the bars open
            // over ALIGN and close over RELEASE.
            CinematicBarsUtils.open(
                    20.0F / PortalTravelPhase.ALIGN.duration,
                    20.0F / PortalTravelPhase.RELEASE.duration,
                    0.085F
            );
            portalBarsOpen = true;
        } else {
            closeCinematicBars();
        }
    }

    /**
     * Safe to call repeatedly; only the first call after opening issues a close.
     */
    private static void closeCinematicBars() {
        if (!portalBarsOpen) return;
        portalBarsOpen = false;
        CinematicBarsUtils.close(20.0F / PortalTravelPhase.RELEASE.duration);
    }

    private static Actor local() {
        return localActor == null ? null : ACTORS.get(localActor);
    }

    /**
     * True from the first non-PREPARING state until release; gates input blocking, overlay and
     * screen cues.
     */
    public static boolean active() {
        Actor actor = local();
        return actor != null && actor.state.phase() != PortalTravelPhase.PREPARING;
    }

    /**
     * With the config switch off, input is still blocked, but camera, bars and FOV are left alone.
     */
    public static boolean controlsCamera() {
        return active() && YamatoClientConfig.PORTAL_TRAVEL_CAMERA_ENABLED.get();
    }

    /**
     * Returns the travel portal only when the client level is the state's dimension and the portal
     * id resolves to a PortalEntity there, else null.
     */
    public static PortalEntity cinematicDoor() {
        Actor actor = local();
        Minecraft minecraft = Minecraft.m_91087_();
        return actor != null
                && minecraft.f_91073_ != null
                && minecraft.f_91073_.m_46472_().equals(actor.state.dimension())
                && minecraft.f_91073_.m_6815_(actor.state.portalId()) instanceof PortalEntity portal
                ? portal : null;
    }

    /**
     * Zeroes both impulse axes and all six boolean movement flags.
     */
    public static void clearInput(Input input) {
        input.f_108567_ = 0.0F;
        input.f_108566_ = 0.0F;
        input.f_108573_ = false;
        input.f_108572_ = false;
        input.f_108571_ = false;
        input.f_108570_ = false;
        input.f_108569_ = false;
        input.f_108568_ = false;
    }

    /**
     * Phases flagged hidden always hide the entity. Otherwise side is the entity's offset from the
     * anchor projected on the portal's forward direction. ENTER hides once past +0.22, EXIT hides
     * while still behind -0.22. Example: anchor at origin, forward (0,0,1), entity at z 0.3 in
     * ENTER gives side 0.3, hidden.
     */
    public static boolean hidden(Entity entity) {
        Actor actor = ACTORS.get(entity.m_20148_());
        if (actor == null || !entity.m_9236_().m_46472_().equals(actor.state.dimension())) return false;
        PortalTravelPhase phase = actor.state.phase();
        if (phase.hidden()) return true;
        double side = entity.m_20182_().m_82546_(actor.state.path().anchor())
                .m_82526_(PortalTravelPlacement.forward(actor.state.path().yaw()));
        return phase == PortalTravelPhase.ENTER && side > 0.22
                || phase == PortalTravelPhase.EXIT && side < -0.22;
    }

    /**
     * Stops at the first actor whose session matches the portal in the current dimension, and
     * returns null if that actor's network id now resolves to a different UUID.
     */
    public static Entity actorForPortal(PortalEntity portal) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || !portal.isTravelPortal()) return null;
        for (Actor actor : ACTORS.values()) {
            if (actor.state.session().equals(portal.travelSession())
                    && actor.state.dimension().equals(minecraft.f_91073_.m_46472_())) {
                Entity entity = minecraft.f_91073_.m_6815_(actor.state.playerId());
                return entity != null && entity.m_20148_().equals(actor.state.player())
                        ? entity : null;
            }
        }
        return null;
    }

    /**
     * Skips paused ticks, so clock, ages and timeouts freeze while paused; iterates a copy of the
     * keys because release removes entries.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || minecraft.m_91104_()) return;
        clock++;
        FINISHED.values().removeIf(deadline -> deadline < clock);
        for (UUID playerId : List.copyOf(ACTORS.keySet())) {
            Actor actor = ACTORS.get(playerId);
            // A player is released after 240 ticks without a packet, or when m_91403_ returns
            // null.
            if (clock - actor.received > 240 || minecraft.m_91403_() == null) {
                release(playerId);
                continue;
            }
            // Actors in another dimension are kept but not driven.
            if (minecraft.f_91073_ == null || !minecraft.f_91073_.m_46472_().equals(actor.state.dimension())) continue;
            Entity entity = minecraft.f_91073_.m_6815_(actor.state.playerId());
            // Network ids can be reused, so the UUID must match too.
            if (entity == null || !playerId.equals(entity.m_20148_())) continue;
            if (!entity.m_6084_()) {
                release(playerId);
                continue;
            }
            S2CPortalTravelState state = actor.state;
            // PREPARING gets no animation or control.
            if (state.phase() == PortalTravelPhase.PREPARING) continue;

            PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, PlayerPatch.class);
            if (patch == null) continue;
            var accessor = PortalTravelAnimations.forPhase(state.phase());
            AnimationPlayer player = DMCAnimationUtils.getMainPlayer(patch);
            if (player != null) {
                var current = DMCAnimationUtils.getRealAnimationAccessor(player);
                // The phase animation is played only when it is not already current, so it does
                // not restart every tick.
                if (!DMCAnimationUtils.sameAccessor(current, accessor)) {
                    patch.getAnimator().playAnimation(accessor, -0.1F);
                }
                player = DMCAnimationUtils.getMainPlayer(patch);
                if (DMCAnimationUtils.getCurrentAnimation(player) instanceof PortalTravelAnimation) {
                    // The animation clock is in seconds (ticks / 20). RELEASE goes on with the
                    // SEAL_DESTINATION animation, so it is offset by that phase's duration. The
                    // previous time is one tick (0.05 s) earlier, floored at 0.
                    float offset = state.phase() == PortalTravelPhase.RELEASE ? PortalTravelPhase.SEAL_DESTINATION.duration : 0;
                    // Example: RELEASE with a SEAL_DESTINATION duration of 10 and age 4 gives (4 +
                    // 10) / 20 = 0.7 s, previous time 0.65 s.
                    float time = (actor.age(0.0F) + offset) / 20.0F;
                    player.setElapsedTime(Math.max(0.0F, time - 0.05F), time);
                }
            }

            // Everything below applies only to the local player.
            if (entity != minecraft.f_91074_) continue;
            EpicFightCameraAPI.getInstance().setLockOn(false);
            if (controlsCamera()) {
                // Third-person-back during travel; RELEASE puts back the saved camera type.
                minecraft.f_91066_.m_92157_(state.phase() == PortalTravelPhase.RELEASE ? savedCamera : CameraType.THIRD_PERSON_BACK);
            }
            // The readiness acknowledgement is sent once per revision, only in TRANSFER, once the
            // portal with this session exists, its visuals are ready and both path endpoints pass
            // m_46805_.
            if (state.phase() == PortalTravelPhase.TRANSFER && actor.acknowledged != state.revision()
                    && minecraft.f_91073_.m_6815_(state.portalId()) instanceof PortalEntity portal
                    && state.session().equals(portal.travelSession())
                    && ClientPortalVisuals.ready(portal)
                    && minecraft.f_91073_.m_46805_(BlockPos.m_274446_(state.path().start()))
                    && minecraft.f_91073_.m_46805_(BlockPos.m_274446_(state.path().end()))) {
                DMCNetwork.sendToServer(new CPPortalTravelReady(state.session(), state.revision(), state.dimension()));
                actor.acknowledged = state.revision();
            }
            // Position follows the path only in ENTER and EXIT, at the phase progress for the
            // current age.
            if (state.phase() == PortalTravelPhase.ENTER || state.phase() == PortalTravelPhase.EXIT) {
                entity.m_146884_(state.path().at(state.phase().progress(actor.age(0.0F))));
            }

            // Movement is zeroed and f_19789_ reset every tick so the travel pose cannot drift.
            entity.m_20256_(Vec3.f_82478_);
            entity.f_19789_ = 0.0F;
            // ALIGN turns from the server's initial yaw to the path yaw by smoothed progress; all
            // other phases hold the path yaw with zero pitch, applied to entity, head, body and
            // patch.
            float yaw = state.phase() == PortalTravelPhase.ALIGN
                    ? Mth.m_14189_((float) PortalTravelPhase.smooth(state.phase().progress(actor.age(0.0F))),
                    state.initialYaw(), state.path().yaw())
                    : state.path().yaw();
            entity.m_146922_(yaw);
            entity.m_146926_(0.0F);
            minecraft.f_91074_.m_5616_(yaw);
            minecraft.f_91074_.m_5618_(yaw);
            patch.setYRot(yaw);
            clearInput(minecraft.f_91074_.f_108618_);
        }
        // Also re-evaluated per tick so RELEASE or a config change closes the bars without waiting
        // for a packet.
        updateCinematicBars();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void movement(MovementInputUpdateEvent event) {
        if (active()) clearInput(event.getInput());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        // Cancels attacks and item use while travelling, including the hand swing.
        if (active()) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void scroll(InputEvent.MouseScrollingEvent event) {
        if (active()) event.setCanceled(true);
    }

    /**
     * Escape during PREPARING asks the server to cancel, sending a CANCEL choice with no
     * destination plus the state's dimension and portal id. The key event itself is not cancelled.
     */
    @SubscribeEvent
    public static void cancelPreparation(InputEvent.Key event) {
        Actor actor = local();
        if (actor != null
                && actor.state.phase() == PortalTravelPhase.PREPARING
                && event.getKey() == GLFW.GLFW_KEY_ESCAPE
                && event.getAction() == GLFW.GLFW_PRESS) {
            DMCNetwork.sendToServer(new CPPortalDestinationChosen(PortalDestinationType.CANCEL, null,
                    actor.state.dimension(), BlockPos.f_121853_, actor.state.portalId()));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        Actor actor = local();
        // controlsCamera already guarantees actor is non-null here.
        if (!controlsCamera() || minecraft.f_91074_ == null || minecraft.f_91073_ == null
                || !minecraft.f_91073_.m_46472_().equals(actor.state.dimension())) return;
        S2CPortalTravelState state = actor.state;
        float age = actor.age((float) event.getPartialTick());
        boolean crossWorld = actor.originWorld != null && !actor.originWorld.equals(state.dimension());
        // Same-world travel to an anchor within 24 blocks of the origin, compared squared against
        // 576, is handled as a nearby destination by the rig.
        boolean managedLocalDestination = actor.originAnchor != null
                && !crossWorld
                && state.phase().destinationSide()
                && actor.originAnchor.m_82557_(state.path().anchor()) < 24.0 * 24.0;
        PortalTravelCameraRig.Frame frame = actor.cameraRig.frame(state.path(), state.phase(), age,
                managedLocalDestination, crossWorld);
        Vec3 target = frame.target();
        Vec3 position = frame.position();
        // The collided position is used when it still lies more than 2.2 from the target, or when
        // occlusion is unavailable; otherwise the unresolved position is kept.
        Vec3 collided = PortalTravelCameraRig.resolveCollision(target, position);
        if (collided.m_82554_(target) > 2.2 || !PortalTravelOcclusion.available()) {
            position = collided;
        }
        Vec3 forward = target.m_82546_(position);
        // Angles point from position to target: yaw is atan2(-x, z), pitch is -atan2(y, horizontal
        // length). Example: forward (1,0,0) gives yaw -90, pitch 0.
        float yaw = (float) Math.toDegrees(Math.atan2(-forward.f_82479_, forward.f_82481_));
        float pitch = (float) -Math.toDegrees(Math.atan2(forward.f_82480_, forward.m_165924_()));
        // ALIGN blends from the pose saved at takeover into the rig; RELEASE blends from the rig
        // toward the camera pose computed for this frame.
        if (state.phase() == PortalTravelPhase.ALIGN && initialCamera != null) {
            float smooth = (float) PortalTravelPhase.smooth(state.phase().progress(age));
            position = initialCamera.m_165921_(position, smooth);
            yaw = Mth.m_14189_(smooth, initialCameraYaw, yaw);
            pitch = Mth.m_14179_(smooth, initialCameraPitch, pitch);
        } else if (state.phase() == PortalTravelPhase.RELEASE) {
            float smooth = (float) PortalTravelPhase.smooth(state.phase().progress(age));
            position = position.m_165921_(event.getCamera().m_90583_(), smooth);
            yaw = Mth.m_14189_(smooth, yaw, event.getYaw());
            pitch = Mth.m_14179_(smooth, pitch, event.getPitch());
        }
        // Blending can move the camera back into blocks, so without occlusion it is resolved
        // again.
        if (!PortalTravelOcclusion.available()) {
            position = PortalTravelCameraRig.resolveCollision(target, position);
        }
        event.getCamera().m_90584_(position.f_82479_, position.f_82480_, position.f_82481_);
        event.setYaw(yaw);
        event.setPitch(pitch);
        event.setRoll(0.0F);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void fov(ComputeFovModifierEvent event) {
        if (!controlsCamera()) return;
        Actor actor = local();
        float weight = weight(actor, Minecraft.m_91087_().m_91296_());
        event.setNewFovModifier(Mth.m_14179_(weight, 1.0F, 0.88F));
    }

    /**
     * Callers ensure actor is non-null. ALIGN ramps 0 to 1, RELEASE 1 to 0, every other phase is
     * 1.
     */
    private static float weight(Actor actor, float partialTick) {
        return switch (actor.state.phase()) {
            case ALIGN -> (float) PortalTravelPhase.smooth(actor.state.phase().progress(actor.age(partialTick)));
            case RELEASE -> (float) (1.0 - PortalTravelPhase.smooth(actor.state.phase().progress(actor.age(partialTick))));
            default -> 1.0F;
        };
    }

    private static void overlay(GuiGraphics graphics, float partialTick) {
        Actor actor = local();
        if (!active()) return;
        int width = graphics.m_280182_();
        int height = graphics.m_280206_();
        // SEAL_SOURCE fades to black between age 10 and 13, TRANSFER is fully black,
        // OPEN_DESTINATION fades out over its first 5 ticks. Example: SEAL_SOURCE age 11.5 gives
        // 0.5, alpha byte 128.
        float alpha = switch (actor.state.phase()) {
            case SEAL_SOURCE -> Mth.m_14036_((actor.age(partialTick) - 10.0F) / 3.0F, 0.0F, 1.0F);
            case TRANSFER -> 1.0F;
            case OPEN_DESTINATION -> 1.0F - Mth.m_14036_(actor.age(partialTick) / 5.0F, 0.0F, 1.0F);
            default -> 0.0F;
        };
        Minecraft minecraft = Minecraft.m_91087_();
        // While the client level is not the state's dimension, the screen stays fully black.
        if (minecraft.f_91073_ == null || !minecraft.f_91073_.m_46472_().equals(actor.state.dimension())) alpha = 1.0F;
        // The colour has RGB zero with alpha in the top byte, so it is black.
        if (alpha > 0.0F) graphics.m_280509_(0, 0, width, height, Math.round(alpha * 255.0F) << 24);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hud(RenderGuiEvent.Post event) {
        overlay(event.getGuiGraphics(), event.getPartialTick());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void screen(ScreenEvent.Render.Post event) {
        overlay(event.getGuiGraphics(), event.getPartialTick());
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // On a client-side level unload, remote actors are dropped but the local one is kept, so
        // travel continues across the level swap.
        if (event.getLevel().m_5776_()) ACTORS.keySet().removeIf(player -> !player.equals(localActor));
    }

    /**
     * Animation restore failures are logged and swallowed. The local teardown runs in finally, and
     * the nested finally clears the saved fields even if restoreCamera throws.
     */
    private static void release(UUID playerId) {
        ACTORS.remove(playerId);
        try {
            restoreLivingMotion(playerId);
        } catch (RuntimeException exception) {
            LogUtils.getLogger().warn(
                    "Portal animation recovery failed for player={}; releasing client controls",
                    playerId, exception);
        } finally {
            if (playerId.equals(localActor)) {
                closeCinematicBars();
                try {
                    restoreCamera();
                } finally {
                    savedLockTarget = null;
                    savedCamera = null;
                    initialCamera = null;
                    localActor = null;
                    DMComboEngine.onPortalTravelBoundary();
                }
            }
        }
    }

    /**
     * Replaces a lingering portal travel animation with the player's current
     * living-motion animation on the base layer.
     */
    private static void restoreLivingMotion(UUID playerId) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        Player player = minecraft.f_91073_.m_46003_(playerId);
        PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
        if (patch == null) return;
        AnimationPlayer animation = DMCAnimationUtils.getMainPlayer(patch);
        // Only acts while a portal travel animation is still the real main animation, so other
        // animations are left untouched.
        if (!(DMCAnimationUtils.getRealAnimation(animation) instanceof PortalTravelAnimation)) return;

        ClientAnimator animator = patch.getClientAnimator();
        // Motion is refreshed before currentLivingMotion is read, so the chosen animation matches
        // the player's present state.
        patch.updateMotion(false);
        var living = animator.getLivingMotion(patch.currentLivingMotion);
        if (living != null) animator.baseLayer.playAnimation(living, patch, 0.0F);
        patch.updateEntityState();
    }

    /**
     * Lock-on comes back only if the focused entity is still the saved target, passes m_6084_ and
     * is in the client level.
     */
    private static void restoreCamera() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (savedCamera != null) minecraft.f_91066_.m_92157_(savedCamera);
        EpicFightCameraAPI cameraApi = EpicFightCameraAPI.getInstance();
        if (savedLockTarget != null && cameraApi.getFocusingEntity() != null
                && savedLockTarget.equals(cameraApi.getFocusingEntity().m_20148_())
                && cameraApi.getFocusingEntity().m_6084_()
                && cameraApi.getFocusingEntity().m_9236_() == minecraft.f_91073_) {
            cameraApi.setLockOn(true);
        }
    }

    /**
     * Screen effect input: travel weight, phase pulse and destination opening progress.
     */
    public record ScreenCue(float strength, float pulse, float opening) {}

    /**
     * Supplies the screen effect with the travel weight, a seal pulse and the
     * destination opening progress.
     */
    public static ScreenCue screenCue(float partialTick) {
        Actor actor = local();
        if (!active()) return new ScreenCue(0.0F, 0.0F, 0.0F);
        float age = actor.age(partialTick);
        // SEAL_SOURCE decays from 1 to 0, OPEN_DESTINATION is a sine hump peaking at 1 mid-phase,
        // ENTER ramps smoothly between age 16 and 26, and SEAL_DESTINATION is a quarter-strength
        // hump.
        float pulse = switch (actor.state.phase()) {
            case SEAL_SOURCE -> 1.0F - actor.state.phase().progress(age);
            case OPEN_DESTINATION -> (float) Math.sin(Math.PI * actor.state.phase().progress(age));
            case ENTER -> (float) PortalTravelPhase.smooth((age - 16.0F) / 10.0F);
            case SEAL_DESTINATION -> 0.25F * (float) Math.sin(Math.PI * actor.state.phase().progress(age));
            default -> 0.0F;
        };
        // Opening is -1 outside OPEN_DESTINATION.
        return new ScreenCue(
                weight(actor, partialTick),
                pulse,
                actor.state.phase() == PortalTravelPhase.OPEN_DESTINATION ? actor.state.phase().progress(age) : -1.0F
        );
    }

    /**
     * Releases every actor, which restores the local camera, then clears finished sessions and
     * resets the occlusion and screen effect state.
     */
    public static void reset() {
        for (UUID playerId : List.copyOf(ACTORS.keySet())) release(playerId);
        FINISHED.clear();
        PortalTravelOcclusion.reset();
        PortalTravelScreenEffect.reset();
    }
}
