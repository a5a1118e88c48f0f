/*
 * Places a scripted camera for portal travel. frame() picks a shot once for each side of the trip
 * (source or destination), turns the phase into a progress value t from 0 to 1, and asks
 * evaluate() for a camera position and look target around the path's anchor. choose() scores
 * several candidate shots on both mirrored sides by how much of each shot's camera offset survives
 * resolveCollision() at three sample times, and keeps the best one. The chosen shot, side and
 * destination flag are instance state, so one rig instance follows one travel sequence.
 */
package com.welrelio.invincible_dmc.client.portal;

import com.welrelio.invincible_dmc.entity.portal.PortalTravelPhase;
import com.welrelio.invincible_dmc.entity.portal.PortalTravelPlacement;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Chooses and evaluates authored portal camera shots with geometry-based collision clamping. */
public final class PortalTravelCameraRig {
    /**
     * The shot styles; evaluate() gives each its own offset curves, and ARC_REVEAL is handled by
     * its default branch.
     */
    public enum Shot { ARC_REVEAL, LOW_REVEAL, NEAR_GLIDE, AXIAL_DOLLY, HIGH_OBLIQUE }

    public record Frame(Vec3 position, Vec3 target) {}

    /**
     * Null until the first frame() call, which treats null as a request to choose.
     */
    private Shot shot;
    /**
     * +1 or -1 multiplier that mirrors the lateral offset; choose() overwrites it along with the
     * shot.
     */
    private int side = 1;
    /**
     * The side the current shot was chosen for, so moving to the destination side forces a fresh
     * choice.
     */
    private boolean destination;

    public Shot shot() { return shot; }

    public Frame frame(PortalTravelPlacement.Path path, PortalTravelPhase phase,
                       float age, boolean near, boolean crossWorld) {
        boolean arrival = phase.destinationSide();
        if (shot == null || arrival != destination) choose(path, arrival, near, crossWorld);
        // ENTER and EXIT ease t through their progress; every other phase holds t at 0 until the
        // seal phase for the current side is reached, then at 1. For example, on the source side
        // any phase whose ordinal is at or past SEAL_SOURCE gives t = 1.
        float t = phase == PortalTravelPhase.ENTER || phase == PortalTravelPhase.EXIT
                ? (float) PortalTravelPhase.smooth(phase.progress(age))
                : phase.ordinal() >= (arrival ? PortalTravelPhase.SEAL_DESTINATION
                        : PortalTravelPhase.SEAL_SOURCE).ordinal() ? 1f : 0f;
        return evaluate(path, arrival, shot, side, t);
    }

    private void choose(PortalTravelPlacement.Path path, boolean arrival, boolean near, boolean crossWorld) {
        this.destination = arrival;
        // Near travel prefers NEAR_GLIDE; otherwise a cross-world arrival prefers LOW_REVEAL and
        // everything else prefers ARC_REVEAL.
        Shot preferred = near ? Shot.NEAR_GLIDE
                : arrival && crossWorld ? Shot.LOW_REVEAL : Shot.ARC_REVEAL;
        // The preferred shot is tried first; when it is ARC_REVEAL it appears twice, and the later
        // copy can only lose on rank.
        Shot[] candidates = {preferred, Shot.AXIAL_DOLLY, Shot.ARC_REVEAL, Shot.HIGH_OBLIQUE};
        double best = -Double.MAX_VALUE;
        for (int i = 0; i < candidates.length; i++) {
            for (int direction : new int[]{1, -1}) {
                // 1.0 means the full requested distance is kept; each sample can only lower it.
                double clearance = 1.0;
                // Sample the start, middle and end of the shot, not only the current time.
                for (int sample = 0; sample <= 2; sample++) {
                    Frame frame = evaluate(path, arrival, candidates[i], direction, sample * 0.5f);
                    double requested = frame.position.m_82554_(frame.target);
                    Vec3 constrained = resolveCollision(frame.target, frame.position);
                    // Ratio of the clamped distance to the requested one, so 0.5 means a wall
                    // halves the shot at some sample.
                    clearance = Math.min(clearance, constrained.m_82554_(frame.target) / requested);
                }
                // Tiny rank penalty prefers earlier candidates when clearance ties.
                double score = clearance * 10.0 - i * 0.2;
                // Strict comparison, so exact ties keep the earlier candidate and side.
                if (score > best) {
                    best = score;
                    shot = candidates[i];
                    side = direction;
                }
                // Stops searching once the preferred shot keeps over 96% of its distance on either
                // side; side +1 is checked first.
                if (i == 0 && clearance > 0.96) return;
            }
        }
    }

    /**
     * Each shot blends linearly in t between distances along facing (axial), along the horizontal
     * right vector (lateral) and straight up (height).
     */
    private static Frame evaluate(PortalTravelPlacement.Path path, boolean arrival, Shot shot, int side, float t) {
        Vec3 facing = PortalTravelPlacement.forward(path.yaw());
        // Horizontal vector perpendicular to facing, taken from facing's x and z with y dropped.
        Vec3 right = new Vec3(facing.f_82481_, 0.0, -facing.f_82479_);
        double axial, lateral, height;
        switch (shot) {
            case LOW_REVEAL -> { axial = 3.9 + t * 0.55; lateral = 1.7 - t * 0.25; height = 1.05 + t * 0.30; }
            case NEAR_GLIDE -> { axial = 3.25 + t * 0.25; lateral = 0.85 - t * 0.15; height = 1.45; }
            case AXIAL_DOLLY -> { axial = arrival ? 3.8 + t * 0.5 : 3.9 - t * 0.4; lateral = 0.06; height = 1.35; }
            case HIGH_OBLIQUE -> { axial = 2.65 + t * 0.25; lateral = 1.30; height = 3.30 - t * 0.25; }
            // ARC_REVEAL: on arrival the camera pulls out and narrows toward the centre; on
            // departure it closes in, widens and drops slightly.
            default -> {
                axial = arrival ? 3.8 + t * 0.5 : 4.2 - t * 0.35;
                lateral = arrival ? 1.65 - t * 0.65 : 1.35 + t * 0.45;
                height = arrival ? 1.35 + t * 0.25 : 1.75 - t * 0.15;
            }
        }
        // Arrival puts the camera in front of the anchor and departure behind it, with the lateral
        // sign flipped between them. Example: NEAR_GLIDE on departure at t = 0 sits 3.25 behind,
        // 0.85 times side along right, and 1.45 up.
        Vec3 position = path.anchor()
                .m_82549_(facing.m_82490_(arrival ? axial : -axial))
                .m_82549_(right.m_82490_(lateral * side * (arrival ? -1 : 1)))
                .m_82520_(0.0, height, 0.0);
        // On arrival the look target drifts from 0.4 to 0.85 ahead of the anchor; on departure it
        // stays 0.6 behind. Either way it is 1.1 up.
        Vec3 target = path.anchor().m_82549_(facing.m_82490_(arrival ? 0.4 + t * 0.45 : -0.6)).m_82520_(0.0, 1.1, 0.0);
        return new Frame(position, target);
    }

    /**
     * Returns a point on the segment from target toward requested. With no level or player it
     * returns target itself.
     */
    public static Vec3 resolveCollision(Vec3 target, Vec3 requested) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ == null || client.f_91074_ == null) return target;
        Vec3 delta = requested.m_82546_(target);
        double length = delta.m_82553_();
        // Avoids dividing by a near-zero length in the final scaling.
        if (length < 0.001) return target;
        // Allowed distance from target; each of the five rays can only shrink it.
        double safe = length;
        for (int i = 0; i < 5; i++) {
            Vec3 offset = switch (i) {
                // Probe a small cross of offset rays around the straight line.
                case 1 -> new Vec3(0.14, 0, 0);
                case 2 -> new Vec3(-0.14, 0, 0);
                case 3 -> new Vec3(0, 0.14, 0);
                case 4 -> new Vec3(0, -0.14, 0);
                default -> Vec3.f_82478_;
            };
            // Checks whether the block at the ray's end is loaded; an unloaded end skips that ray
            // cast and caps the distance at 0.5.
            if (!client.f_91073_.m_46805_(BlockPos.m_274446_(requested.m_82549_(offset)))) {
                // Treat unloaded space as blocked.
                safe = Math.min(safe, 0.5);
                continue;
            }
            // Uses visual block shapes, ignores fluids, and gives the player as the context
            // entity.
            BlockHitResult hit = client.f_91073_.m_45547_(new ClipContext(target.m_82549_(offset), requested.m_82549_(offset),
                    ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, client.f_91074_));
            if (hit.m_6662_() != HitResult.Type.MISS) {
                // Backs off 0.18 from the hit, floored at 0. A hit 2.0 from the ray's start allows
                // 1.82, measured from the offset start but applied along the central line.
                safe = Math.min(safe, Math.max(0.0, target.m_82549_(offset).m_82554_(hit.m_82450_()) - 0.18));
            }
        }
        // Scales the full offset by the allowed fraction; with length 4 and safe 1.82 the camera
        // sits at 45.5% of the way out.
        return target.m_82549_(delta.m_82490_(safe / length));
    }
}
