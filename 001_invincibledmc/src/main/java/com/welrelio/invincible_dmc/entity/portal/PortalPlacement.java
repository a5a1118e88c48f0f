/*
 * Picks a standing spot for a portal anchor in front of a caster. entrance projects a spot 1.8
 * blocks along the yaw direction, and findOpening searches a grid of offsets around that spot.
 * Each probe is dropped onto the floor below it. A probe is kept only if the narrow walk-through
 * lane is clear and a ray from the caster to 1.2 above the spot hits nothing. The first kept spot
 * whose wide silhouette is also clear wins; otherwise the first kept spot is returned, or null.
 * Direction vectors come from PortalTravelPlacement.forward, so both classes read yaw the same
 * way.
 */
package com.welrelio.invincible_dmc.entity.portal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Finds a clear spot in front of a caster where a portal can open.
 */
public final class PortalPlacement {
    /** World Y offset between the portal anchor and its visual center. */
    public static final double VISUAL_Y_OFFSET = 1.35D;

    private PortalPlacement() {}

    @Nullable
    public static Vec3 entrance(LivingEntity caster, float modelYaw) {
        // Yaw is in degrees: yaw 0 puts the spot 1.8 blocks toward +Z and yaw 90 puts it 1.8
        // toward -X. The vertical term is 0.35 times caster.m_20192_() minus 0.35, so a value of
        // 1.0 gives no lift.
        double angle = Math.toRadians(modelYaw);
        Vec3 requested = caster.m_20182_().m_82520_(-Math.sin(angle) * 1.8D,
                caster.m_20192_() * 0.35D - 0.35D, Math.cos(angle) * 1.8D);
        return findOpening(caster, requested, modelYaw);
    }

    @Nullable
    public static Vec3 visualCenter(LivingEntity caster, float modelYaw) {
        Vec3 anchor = entrance(caster, modelYaw);
        // Null passes straight through when no opening was found.
        return anchor == null ? null : anchor.m_82520_(0, VISUAL_Y_OFFSET, 0);
    }

    /**
     * Probes backwards and sideways from the requested spot. Returns the first spot
     * where the whole silhouette fits, otherwise the first spot with a walkable opening.
     */
    @Nullable
    public static Vec3 findOpening(LivingEntity caster, Vec3 requested, float yaw) {
        Level level = caster.m_9236_();
        Vec3 n = PortalTravelPlacement.forward(yaw);
        // right is forward turned a quarter-turn in the horizontal plane, so forward (0,0,1) gives
        // right (1,0,0).
        Vec3 right = new Vec3(n.f_82481_, 0.0D, -n.f_82479_);
        Vec3 fallback = null;
        // Depth is the outer loop, so every sideways shift (0, ±0.75, ±1.5, ±2.25) at one depth is
        // tried before stepping 0.5 further back; this makes 35 probes at most.
        for (double back : new double[]{0.0D, 0.5D, 1.0D, 1.5D, 2.0D}) {
            for (double side : new double[]{0.0D, 0.75D, -0.75D, 1.5D, -1.5D, 2.25D, -2.25D}) {
                Vec3 probe = requested.m_82546_(n.m_82490_(back)).m_82549_(right.m_82490_(side));
                // Unloaded positions are skipped instead of ending the search.
                if (!level.m_46805_(BlockPos.m_274446_(probe))) continue;
                // The floor ray runs from 0.1 above the probe to 1.25 below it, so a deeper drop
                // yields no floor and the probe is skipped.
                BlockHitResult floor = level.m_45547_(new ClipContext(probe.m_82520_(0, 0.1D, 0), probe.m_82520_(0, -1.25D, 0),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
                if (floor.m_6662_() != HitResult.Type.BLOCK) continue;
                Vec3 feet = new Vec3(probe.f_82479_, floor.m_82450_().f_82480_ + 0.002D, probe.f_82481_);
                if (!clearOpening(level, feet, yaw)) continue;
                BlockHitResult sight = level.m_45547_(new ClipContext(caster.m_146892_(), feet.m_82520_(0, 1.2D, 0),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
                // Requiring a MISS means nothing blocks the line from the caster to 1.2 above the
                // feet, so a spot behind a wall is skipped.
                if (sight.m_6662_() != HitResult.Type.MISS) continue;
                // Only the first lane-clear spot is remembered; later ones count only if their
                // full silhouette fits.
                if (fallback == null) fallback = feet;
                if (clearSilhouette(level, feet, yaw)) return feet;
            }
        }
        return fallback;
    }

    public static boolean clearOpening(Level level, Vec3 anchor, float yaw) {
        // Narrow lane through the portal that a player has to walk through.
        return clearVolume(level, anchor, yaw, 0.42D, 1.98D);
    }

    public static boolean clearSilhouette(Level level, Vec3 anchor, float yaw) {
        // A half-width of 4.0 makes the box 8 blocks across the portal and 4 tall.
        return clearVolume(level, anchor, yaw, 4.0D, 4.0D);
    }

    private static boolean clearVolume(Level level, Vec3 anchor, float yaw, double halfWidth, double height) {
        Vec3 n = PortalTravelPlacement.forward(yaw);
        Vec3 r = new Vec3(n.f_82481_, 0, -n.f_82479_);
        // Extents mix halfWidth across the portal with a fixed 0.18 depth along it. For yaw 0, x =
        // halfWidth and z = 0.18. At 45 degrees both become 0.707 times (halfWidth + 0.18), so the
        // axis-aligned box covers more than the rotated lane.
        double x = Math.abs(r.f_82479_) * halfWidth + Math.abs(n.f_82479_) * 0.18D;
        double z = Math.abs(r.f_82481_) * halfWidth + Math.abs(n.f_82481_) * 0.18D;
        AABB box = new AABB(
                anchor.f_82479_ - x, anchor.f_82480_ + 0.02D, anchor.f_82481_ - z,
                anchor.f_82479_ + x, anchor.f_82480_ + height, anchor.f_82481_ + z);
        // A box outside the level's vertical limits or the m_6857_ bounds fails before any block
        // is read.
        if (box.f_82289_ < level.m_141937_() || box.f_82292_ >= level.m_151558_()
                || !level.m_6857_().m_61935_(box)) {
            return false;
        }
        // A single unloaded cell under the box rejects the whole volume.
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
                BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            if (!level.m_46805_(pos)) return false;
        }
        // The volume is clear only with no collision shapes inside it and a false m_46855_ result.
        return !level.m_186434_(null, box).iterator().hasNext() && !level.m_46855_(box);
    }
}
