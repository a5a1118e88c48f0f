/*
 * Immutable scoring profile for one attack: a family name, style points, and frame and tick
 * timings.
 */
package com.welrelio.invincible_dmc.combat.style;

public record StyleMove(String family, int points, int repeatFrames, int actionTicks,
                        int hitsPerTarget, int hitSpacingTicks) {
    public StyleMove(String family, int points, int repeatFrames, int actionTicks,
                     int hitsPerTarget, int hitSpacingTicks) {
        // Rejects blank families, points outside 1–1000, and any non-positive count or timing.
        if (family == null || family.isBlank() || points <= 0 || points > 1000
                || repeatFrames <= 0 || actionTicks <= 0 || hitsPerTarget <= 0
                || hitSpacingTicks < 1) {
            throw new IllegalArgumentException("Invalid style move profile");
        }
        this.family = family;
        this.points = points;
        this.repeatFrames = repeatFrames;
        this.actionTicks = actionTicks;
        this.hitsPerTarget = hitsPerTarget;
        this.hitSpacingTicks = hitSpacingTicks;
    }
}
