/*
 * Holds a per-thread partial-tick override for entity rendering: enter sets it and returns the
 * previous value, restore puts that value back, and frameTime returns the override or the caller's
 * value. Calls must be paired enter then restore; NaN means no override.
 */
package com.welrelio.invincible_dmc.client.camera;

import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ClashFeedback;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Substitutes the renderer's partial tick for entities that ClashFeedback can slow natively. */
public final class ClashRenderTime {
    private static final ThreadLocal<FrameTime> CURRENT = ThreadLocal.withInitial(FrameTime::new);

    private ClashRenderTime() {
    }

    public static float enter(Entity entity, float partialTick) {
        FrameTime context = CURRENT.get();
        float previous = context.partialTick;
        // Entities that cannot be slowed get NaN, so frameTime falls back to the original value
        // even inside a nested enter.
        context.partialTick = entity instanceof LivingEntity living && ClashFeedback.canSlowNative(living)
                ? partialTick : Float.NaN;
        return previous;
    }

    public static void restore(float previous) {
        CURRENT.get().partialTick = previous;
    }

    public static float frameTime(float original) {
        float override = CURRENT.get().partialTick;
        return Float.isNaN(override) ? original : override;
    }

    private static final class FrameTime {
        private float partialTick = Float.NaN;
    }
}
