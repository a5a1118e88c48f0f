/*
 * Ordered portal-travel stages, each with a duration in ticks (PREPARING is 200). next() follows
 * declaration order and stays at FINISHED, destinationSide() holds from TRANSFER on, and
 * progress() clamps ticks/duration to 0..1, giving 1 when the duration is zero.
 */
package com.welrelio.invincible_dmc.entity.portal;

public enum PortalTravelPhase {
    PREPARING(20 * 10), ALIGN(8), ENTER(26), SEAL_SOURCE(13), TRANSFER(8),
    OPEN_DESTINATION(14), EXIT(26), SEAL_DESTINATION(13), RELEASE(8), FINISHED(0);

    public final int duration;
    PortalTravelPhase(int duration) { this.duration = duration; }

    public boolean destinationSide() { return ordinal() >= TRANSFER.ordinal(); }
    public boolean hidden() { return this == SEAL_SOURCE || this == TRANSFER || this == OPEN_DESTINATION; }
    public PortalTravelPhase next() { return values()[Math.min(ordinal() + 1, FINISHED.ordinal())]; }
    public float progress(float ticks) { return duration == 0 ? 1F : Math.max(0F, Math.min(1F, ticks / duration)); }

    public static double smooth(double progress) {
        double t = Math.max(0D, Math.min(1D, progress));
        // Smoothstep easing: 0.25 gives 0.15625 and 0.5 gives 0.5.
        return t * t * (3D - 2D * t);
    }
}
