/*
 * Maps real ticks since a clash start to simulated animation ticks under the slowed playback
 * speed. From that it decides whether an entity should tick and what partial tick to render.
 * elapsed is the shared clock, and advances and partialTick both compare its values at age and age
 * + 1. The overloads without settings use ClashSettings.DEFAULT.
 */
package com.welrelio.invincible_dmc.skill.weapon_innate.vergil;

public final class ClashAnimationClock {
    private ClashAnimationClock() {}

    public static double elapsed(double age) {
        return elapsed(age, ClashSettings.DEFAULT);
    }

    // Simulated ticks: the integral of the slowed playback speed up to the given age.
    public static double elapsed(double age, ClashSettings settings) {
        // When the feature is disabled, or for ages at or before the start, simulated time equals
        // real time.
        if (!settings.enabled() || age <= 0.0D) return age;
        double duration = settings.durationTicks();
        double hit = Math.min(duration, age);
        double slowElapsed = Math.max(0.0D, (hit - settings.holdTicks()) / (duration - settings.holdTicks()));
        // s³ − s⁴/2 is the integral of smoothStep's 3s² − 2s³, so the returned sum integrates
        // speedAt. At s = 1 this term is 0.5, and with the defaults age 16 gives 0.12·16 +
        // 0.88·13·0.5 = 7.64 simulated ticks.
        double easedSlow = slowElapsed * slowElapsed * slowElapsed - 0.5D * slowElapsed * slowElapsed * slowElapsed * slowElapsed;
        return settings.minimumSpeed() * hit + (1.0D - settings.minimumSpeed())
                * (duration - settings.holdTicks()) * easedSlow
                + Math.max(0.0D, age - duration);
    }

    public static boolean advances(long age) {
        return advances(age, ClashSettings.DEFAULT);
    }

    public static boolean advances(long age, ClashSettings settings) {
        // Outside the duration every tick advances. Inside it, a tick advances only when simulated
        // time crosses a whole number, so a slowed entity skips ticks.
        return age < 0L || age >= settings.durationTicks()
                || Math.floor(elapsed(age + 1D, settings)) > Math.floor(elapsed(age, settings));
    }

    public static float partialTick(long age, float partialTick) {
        return partialTick(age, partialTick, ClashSettings.DEFAULT);
    }

    public static float partialTick(long age, float partialTick, ClashSettings settings) {
        if (age < 0L || age >= settings.cooldownTicks() || !Float.isFinite(partialTick)) return partialTick;
        double fractional = elapsed(Math.min(age + 1D, settings.durationTicks()), settings);
        fractional -= Math.floor(fractional);
        // During cooldown, the fraction left over from the slowdown fades linearly to zero, so
        // rendering lines up again with ticks that advance every tick.
        if (age >= settings.durationTicks()) {
            fractional *= 1.0D - (age - settings.durationTicks() + partialTick)
                    / (settings.cooldownTicks() - settings.durationTicks());
        }
        double remaining = fractional + partialTick * ClashFeedback.speedAt(age, settings);
        return (float) Math.max(0.0D, Math.min(1.0D, remaining));
    }
}
