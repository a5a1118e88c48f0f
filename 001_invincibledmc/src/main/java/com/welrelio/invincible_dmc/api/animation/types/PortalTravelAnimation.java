/*
 * Defines a biped action animation whose length comes from a given duration rather than its clip,
 * and which samples the clip either on a loop or across a fixed section. The constructor loads the
 * clip under biped/yamato and sets movement properties. For the whole run it locks turning and
 * movement, and turns off lock-on rotation, basic attacks and skill execution. getTotalTime
 * reports the duration, and getPoseByTime turns each play time into a clip time before handing off
 * to the parent's pose lookup.
 */
package com.welrelio.invincible_dmc.api.animation.types;

import net.minecraft.util.Mth;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class PortalTravelAnimation extends ActionAnimation {
    private final float duration;
    private final float clipStart;
    private final float clipSpan;
    private final boolean loopClip;

    public PortalTravelAnimation(AnimationManager.AnimationAccessor<PortalTravelAnimation> accessor, String filePath,
                                 float duration, float clipStart, float clipSpan, boolean loopClip) {
        super(0.1f, accessor, Armatures.BIPED);
        this.duration = duration;
        this.clipStart = clipStart;
        this.clipSpan = clipSpan;
        this.loopClip = loopClip;

        this.setResourceLocation("invincible_dmc", "biped/yamato/" + filePath);
        this.addProperty(AnimationProperty.ActionAnimationProperty.MOVE_ON_LINK, false);
        this.addProperty(AnimationProperty.ActionAnimationProperty.STOP_MOVEMENT, true);
        this.addProperty(AnimationProperty.ActionAnimationProperty.REMOVE_DELTA_MOVEMENT, true);

        // The end time of Float.MAX_VALUE keeps these states in force for any duration.
        this.newTimePair(0.0f, Float.MAX_VALUE)
                .addStateRemoveOld(EntityState.LOCKON_ROTATE, false)
                .addStateRemoveOld(EntityState.CAN_BASIC_ATTACK, false)
                .addStateRemoveOld(EntityState.CAN_SKILL_EXECUTION, false)
                .addStateRemoveOld(EntityState.TURNING_LOCKED, true)
                .addStateRemoveOld(EntityState.MOVEMENT_LOCKED, true);
    }

    /**
     * Returning the duration instead of the clip length is what lets playback run longer or
     * shorter than the clip.
     */
    @Override
    public float getTotalTime() {
        return this.duration;
    }

    protected boolean validateMovement(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends DynamicAnimation> nextAnimation) {
        return false;
    }

    @Override
    public Pose getPoseByTime(LivingEntityPatch<?> entitypatch, float time, float partialTicks) {
        float clipLength = this.getAnimationClip().getClipTime();
        // For example, time 1.5 with duration 3.0 gives 0.5. A duration of zero makes this
        // infinite, or NaN at time zero.
        float normalizedTime = time / this.duration;
        // Either loop the whole clip, or map the animation's progress onto a fixed section of it
        float elapsedTime = this.loopClip
                ? Math.max(0.0F, time) % Math.max(0.05F, clipLength)
                : this.clipStart + (this.clipSpan * Mth.m_14036_(normalizedTime, 0.0F, 1.0F));
        // The upper bound sits 0.0001 below the clip end and never drops below zero.
        elapsedTime = Mth.m_14036_(elapsedTime, 0.0F, Math.max(0.0F, clipLength - 0.0001F));
        return super.getPoseByTime(entitypatch, elapsedTime, partialTicks);
    }
}
