/*
 * Holds clash tuning values, clamps them into fixed ranges on construction, and writes and reads
 * them on a network buffer in field order.
 */
package com.welrelio.invincible_dmc.skill.weapon_innate.vergil;

import net.minecraft.network.FriendlyByteBuf;

public record ClashSettings(boolean enabled, int durationTicks, int holdTicks, float minimumSpeed, int cooldownTicks,
                            int radius, int delayTicks) {
    /**
     * Built through the five-argument constructor, so it gets radius 16 and delay 2.
     */
    public static final ClashSettings DEFAULT = new ClashSettings(
            true, 16, 3, 0.12F, 20);

    public ClashSettings(boolean enabled, int durationTicks, int holdTicks, float minimumSpeed, int cooldownTicks) {
        this(enabled, durationTicks, holdTicks, minimumSpeed, cooldownTicks, 16, 2);
    }

    public ClashSettings {
        radius = Math.max(1, Math.min(32, radius));
        delayTicks = Math.max(0, Math.min(10, delayTicks));
        durationTicks = Math.max(4, Math.min(40, durationTicks));
        // Duration is clamped first because hold and cooldown depend on it. Hold stays below
        // duration and cooldown stays at least duration + 4, so the clock's divisors never reach
        // zero. For example, duration 4 with hold 9 becomes hold 3 and cooldown at least 8.
        holdTicks = Math.max(1, Math.min(Math.min(20, durationTicks - 1), holdTicks));
        minimumSpeed = Float.isFinite(minimumSpeed) ? Math.max(0.05F, Math.min(1.0F, minimumSpeed)) : 0.12F;
        cooldownTicks = Math.max(durationTicks + 4, Math.min(100, cooldownTicks));
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeBoolean(enabled);
        buffer.m_130130_(durationTicks);
        buffer.m_130130_(holdTicks);
        buffer.writeFloat(minimumSpeed);
        buffer.m_130130_(cooldownTicks);
        buffer.m_130130_(radius);
        buffer.m_130130_(delayTicks);
    }

    /**
     * Reads in the same order encode writes, and goes through the canonical constructor, so
     * received values are clamped again.
     */
    public static ClashSettings decode(FriendlyByteBuf buffer) {
        return new ClashSettings(buffer.readBoolean(), buffer.m_130242_(), buffer.m_130242_(),
                buffer.readFloat(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_());
    }
}
