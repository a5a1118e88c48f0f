/*
 * Builds and checks the short walk a player takes into and out of a portal. entrance accepts a
 * player 0.35 to 2.8 blocks in front of either face, within 0.75 of the centre line and 1.5 of the
 * portal's height. It makes a Path from the player to 0.55 past the plane. arrival and landing
 * search the OFFSETS grid around a requested point: arrival needs a floor and a walk-out rotation,
 * while landing needs only a standing spot. Every candidate path must pass safePath, which needs a
 * clear portal lane and safeFeet at 13 evenly spaced points.
 */
package com.welrelio.invincible_dmc.entity.portal;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class PortalTravelPlacement {
    /**
     * anchor is the portal position, start and end are the walk endpoints, and yaw is the facing
     * used for lane and silhouette checks.
     */
    public record Path(Vec3 anchor, Vec3 start, Vec3 end, float yaw) {
        public Vec3 at(double progress) {
            // progress is clamped and eased by smooth, so 0.5 lands exactly midway while the ends
            // move slowly.
            return start.m_165921_(end, PortalTravelPhase.smooth(progress));
        }
    }

    /**
     * Horizontal offsets in try order: the centre, 1 and 2 blocks along each axis, the four
     * 2-block diagonals, then 4 blocks along each axis, 17 in all.
     */
    private static final int[][] OFFSETS = {{0,0},{1,0},{-1,0},{0,1},{0,-1},{2,0},{-2,0},{0,2},{0,-2},{2,2},{-2,2},{2,-2},{-2,-2},{4,0},{-4,0},{0,4},{0,-4}};

    private PortalTravelPlacement() {
    }

    public static Vec3 forward(float yaw) {
        double radians = Math.toRadians(yaw);
        // Yaw 0 gives +Z and yaw 90 gives -X; the result is horizontal and unit length.
        return new Vec3(-Math.sin(radians), 0, Math.cos(radians));
    }

    @Nullable
    public static Path entrance(ServerLevel level, Player player, PortalEntity portal) {
        // The anchor uses the portal's horizontal position with the player's height, so height
        // difference is checked separately below.
        Vec3 anchor = new Vec3(portal.m_20185_(), player.m_20186_(), portal.m_20189_());
        Vec3 direction = forward(portal.m_146908_());

        // The player may cross from either face; point the direction away from
        // the side they are standing on.
        if (player.m_20182_().m_82546_(anchor).m_82526_(direction) > 0) {
            direction = direction.m_82490_(-1.0D);
        }

        // After the flip, direction points away from the player, so this distance is positive on
        // the player's side; standing 1.0 in front gives 1.0, inside the 0.35 to 2.8 window.
        double distanceToPlane = -player.m_20182_().m_82546_(anchor).m_82526_(direction);
        // Adding distanceToPlane times direction removes the part along the portal normal, leaving
        // the offset along the plane.
        Vec3 lateral = player.m_20182_().m_82546_(anchor).m_82549_(direction.m_82490_(distanceToPlane));
        // The player must be close to the plane, near the portal's centre line
        // and at roughly the portal's height.
        if (distanceToPlane < 0.35D || distanceToPlane > 2.8D
            || lateral.m_165925_() > 0.75D * 0.75D || Math.abs(player.m_20186_() - portal.m_20186_()) > 1.5D) {
            return null;
        }

        // The path runs from the player's position to just past the portal plane.
        Vec3 end = anchor.m_82549_(direction.m_82490_(0.55D));
        // yaw is rebuilt from direction so forward(yaw) points the same way; direction (0,0,1)
        // gives 0.
        float yaw = (float) (Mth.m_14136_(-direction.f_82479_, direction.f_82481_) * 180.0D / Math.PI);
        Path path = new Path(anchor, player.m_20182_(), end, yaw);
        // A path that fails safePath returns null, the same as being out of range.
        return safePath(level, player, path) ? path : null;
    }

    @Nullable
    public static Path arrival(ServerLevel level, Player player, Vec3 requested, float desiredYaw) {
        for (int[] offset : OFFSETS) {
            Vec3 probe = requested.m_82520_(offset[0], 0, offset[1]);
            if (!level.m_46805_(BlockPos.m_274446_(probe))) {
                continue;
            }
            // The floor is searched up to 2.1 below the probe here, deeper than the 1.25 used for
            // opening a portal.
            BlockHitResult floor = level.m_45547_(new ClipContext(probe.m_82520_(0, 0.1D, 0), probe.m_82520_(0, -2.1D, 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (floor.m_6662_() != HitResult.Type.BLOCK) {
                continue;
            }
            Vec3 feet = new Vec3(probe.f_82479_, floor.m_82450_().f_82480_ + 0.002D, probe.f_82481_);
            Path fallback = null;
            // Tries four rotations 90 degrees apart, starting at desiredYaw. The anchor sits 1.4
            // behind the feet and the walk starts 0.35 further back, so the player moves forward
            // from 1.75 behind to the feet.
            for (int turn = 0; turn < 4; turn++) {
                float yaw = desiredYaw + turn * 90;
                Vec3 n = forward(yaw);
                Vec3 anchor = feet.m_82546_(n.m_82490_(1.4D));
                Path path = new Path(anchor, anchor.m_82546_(n.m_82490_(0.35D)), feet, yaw);
                if (!safePath(level, player, path)) {
                    continue;
                }
                if (PortalPlacement.clearSilhouette(level, anchor, yaw)) {
                    return path;
                }
                if (fallback == null) {
                    // Remember the first safe path whose silhouette is blocked,
                    // but try the other rotations first.
                    fallback = path;
                }
            }
            // fallback is reset for each offset, so a safe path with a blocked silhouette at a
            // nearer offset wins over a fully clear one further out.
            if (fallback != null) {
                return fallback;
            }
        }
        return null;
    }

    @Nullable
    public static Vec3 landing(ServerLevel level, Player player, Vec3 requested) {
        for (int[] offset : OFFSETS) {
            // Each offset tries the requested height, then 1 up, 1 down, 2 up and 2 down, for up
            // to 85 probes.
            for (double dy : new double[]{0, 1, -1, 2, -2}) {
                Vec3 probe = requested.m_82520_(offset[0], dy, offset[1]);
                if (!level.m_46805_(BlockPos.m_274446_(probe))) {
                    continue;
                }
                // The probe is returned as is when already standable; otherwise it is dropped to a
                // floor up to 1.1 below.
                if (safeFeet(level, player, probe)) {
                    return probe;
                }
                BlockHitResult floor = level.m_45547_(new ClipContext(probe.m_82520_(0, 0.1D, 0), probe.m_82520_(0, -1.1D, 0),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                if (floor.m_6662_() == HitResult.Type.BLOCK) {
                    Vec3 feet = new Vec3(probe.f_82479_, floor.m_82450_().f_82480_ + 0.002D, probe.f_82481_);
                    if (safeFeet(level, player, feet)) {
                        return feet;
                    }
                }
            }
        }
        return null;
    }

    public static boolean safePath(ServerLevel level, Player player, Path path) {
        if (!PortalPlacement.clearOpening(level, path.anchor(), path.yaw())) {
            return false;
        }
        // The 13 samples from 0/12 to 12/12 include both endpoints; on a 1.75-long arrival walk
        // they are about 0.146 apart.
        for (int sample = 0; sample <= 12; sample++) {
            if (!safeFeet(level, player, path.start().m_165921_(path.end(), sample / 12.0D))) {
                return false;
            }
        }
        return true;
    }

    public static boolean safeFeet(ServerLevel level, Player player, Vec3 feet) {
        BlockPos pos = BlockPos.m_274446_(feet);
        // The feet block must be loaded and inside the m_6857_ bounds, and feet plus m_20206_ must
        // stay below the top limit.
        if (!level.m_46805_(pos) || !level.m_6857_().m_61937_(pos) || feet.f_82480_ < level.m_141937_()
            || feet.f_82480_ + player.m_20206_() >= level.m_151558_()) {
            return false;
        }
        // half adds a 0.04 margin to half of m_20205_, so a width of 0.6 gives 0.34; the body box
        // also reaches 0.08 above m_20206_.
        double half = player.m_20205_() * 0.5D + 0.04D;
        AABB body = new AABB(feet.f_82479_ - half, feet.f_82480_ + 0.01D,
                feet.f_82481_ - half, feet.f_82479_ + half, feet.f_82480_ + player.m_20206_() + 0.08D, feet.f_82481_ + half);
        // The body box must have no collisions for the player, a false m_46855_ result, and fit
        // inside the border.
        if (!level.m_45756_(player, body) || level.m_46855_(body)
                || !level.m_6857_().m_61935_(body)) {
            return false;
        }
        // There has to be something solid just below the feet.
        AABB support = new AABB(
                feet.f_82479_ - half + 0.08D, feet.f_82480_ - 0.15D, feet.f_82481_ - half + 0.08D,
                feet.f_82479_ + half - 0.08D, feet.f_82480_ + 0.005D, feet.f_82481_ + half - 0.08D);
        // The support box is inset 0.08 on each side and spans 0.15 below to 0.005 above the feet,
        // so contact only at the body's outer edge is not enough.
        if (!level.m_186434_(player, support).iterator().hasNext()) {
            return false;
        }
        // Cells from 0.15 below the feet up to the top of the body are checked against eight
        // listed block types, and any match rejects the spot.
        for (BlockPos foot : BlockPos.m_121940_(BlockPos.m_274561_(body.f_82288_, feet.f_82480_ - 0.15D, body.f_82290_),
                BlockPos.m_274561_(body.f_82291_, body.f_82292_, body.f_82293_))) {
            BlockState block = level.m_8055_(foot);
            if (block.m_60713_(Blocks.f_50083_) || block.m_60713_(Blocks.f_50084_) || block.m_60713_(Blocks.f_50450_)
                    || block.m_60713_(Blocks.f_50128_) || block.m_60713_(Blocks.f_50683_) || block.m_60713_(Blocks.f_50684_)
                    || block.m_60713_(Blocks.f_152499_) || block.m_60713_(Blocks.f_50685_)) {
                return false;
            }
        }
        return true;
    }
}
