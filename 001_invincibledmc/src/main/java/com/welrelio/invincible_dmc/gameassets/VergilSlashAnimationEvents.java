/*
 * Builds Epic Fight timed animation events that, on the client only, spawn one of two slash
 * sequence particles at the entity's root joint, shifted by offsets relative to where the entity
 * faces. Every public overload fills the offsets and rotations it omits with zero and delegates to
 * the longest overload of its family. That overload calls createSlashEvent with a flag that picks
 * the alternate particle. When the event fires, createSlashEvent samples the current animation
 * pose, asks getJointWorldPos for the root joint's world position, and then builds the spawn point
 * and orientation from the entity's yaw.
 */
package com.welrelio.invincible_dmc.gameassets;

import com.welrelio.invincible_dmc.client.particles.VergilSlashSequenceAltParticle;
import com.welrelio.invincible_dmc.client.particles.VergilSlashSequenceParticle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class VergilSlashAnimationEvents {
    /**
     * Holds only static factories, so it is never instantiated.
     */
    private VergilSlashAnimationEvents() {
    }

    /**
     * Spawns the normal particle at the root joint with no offset and no extra rotation.
     */
    public static AnimationEvent.InTimeEvent spawnVergilSlashSequence(int frame, float size, float playbackSpeed) {
        return spawnVergilSlashSequence(frame, size, 0.0D, 0.0D, 0.0D, playbackSpeed);
    }

    public static AnimationEvent.InTimeEvent spawnVergilSlashSequence(int frame, float size, double forwardOffset, double rightOffset, double upOffset, float playbackSpeed) {
        return spawnVergilSlashSequence(frame, size, forwardOffset, rightOffset, upOffset, 0.0F, 0.0F, 0.0F, playbackSpeed);
    }

    public static AnimationEvent.InTimeEvent spawnVergilSlashSequence(int frame, float size, double forwardOffset, double rightOffset, double upOffset, float xRotationDegrees, float playbackSpeed) {
        return spawnVergilSlashSequence(frame, size, forwardOffset, rightOffset, upOffset, xRotationDegrees, 0.0F, 0.0F, playbackSpeed);
    }

    public static AnimationEvent.InTimeEvent spawnVergilSlashSequence(int frame, float size, double forwardOffset, double rightOffset, double upOffset, float xRotationDegrees, float yRotationDegrees, float playbackSpeed) {
        return spawnVergilSlashSequence(frame, size, forwardOffset, rightOffset, upOffset, xRotationDegrees, yRotationDegrees, 0.0F, playbackSpeed);
    }

    public static AnimationEvent.InTimeEvent spawnVergilSlashSequence(int frame, float size, double forwardOffset, double rightOffset, double upOffset, float xRotationDegrees, float yRotationDegrees, float zRotationDegrees, float playbackSpeed) {
        return createSlashEvent(frame, size, playbackSpeed, forwardOffset, rightOffset, upOffset, xRotationDegrees, yRotationDegrees, zRotationDegrees, false);
    }

    /**
     * Follows the same delegation chain as the normal sequence but ends with the alternate flag
     * set, which also selects the orientation with the extra 150 degree Z turn.
     */
    public static AnimationEvent.InTimeEvent spawnVergilSlashSequenceAlt(int frame, float size, float playbackSpeed) {
        return spawnVergilSlashSequenceAlt(frame, size, 0.0D, 0.0D, 0.0D, playbackSpeed);
    }

    public static AnimationEvent.InTimeEvent spawnVergilSlashSequenceAlt(int frame, float size, double forwardOffset, double rightOffset, double upOffset, float playbackSpeed) {
        return spawnVergilSlashSequenceAlt(frame, size, forwardOffset, rightOffset, upOffset, 0.0F, 0.0F, 0.0F, playbackSpeed);
    }

    public static AnimationEvent.InTimeEvent spawnVergilSlashSequenceAlt(int frame, float size, double forwardOffset, double rightOffset, double upOffset, float xRotationDegrees, float playbackSpeed) {
        return spawnVergilSlashSequenceAlt(frame, size, forwardOffset, rightOffset, upOffset, xRotationDegrees, 0.0F, 0.0F, playbackSpeed);
    }

    public static AnimationEvent.InTimeEvent spawnVergilSlashSequenceAlt(int frame, float size, double forwardOffset, double rightOffset, double upOffset, float xRotationDegrees, float yRotationDegrees, float playbackSpeed) {
        return spawnVergilSlashSequenceAlt(frame, size, forwardOffset, rightOffset, upOffset, xRotationDegrees, yRotationDegrees, 0.0F, playbackSpeed);
    }

    public static AnimationEvent.InTimeEvent spawnVergilSlashSequenceAlt(int frame, float size, double forwardOffset, double rightOffset, double upOffset, float xRotationDegrees, float yRotationDegrees, float zRotationDegrees, float playbackSpeed) {
        return createSlashEvent(frame, size, playbackSpeed, forwardOffset, rightOffset, upOffset, xRotationDegrees, yRotationDegrees, zRotationDegrees, true);
    }

    /**
     * The callback reads live entity state each time it fires, so offsets are resolved against the
     * pose and yaw at that moment rather than when the event is built.
     */
    private static AnimationEvent.InTimeEvent createSlashEvent(int frame, float size, float playbackSpeed, double forwardOffset, double rightOffset, double upOffset, float xRotationDegrees, float yRotationDegrees, float zRotationDegrees, boolean alternate) {
        // frame index is given at 60 frames per second
        float time = frame / 60.0F;
        return AnimationEvent.InTimeEvent.create(time, (entityPatch, self, params) -> {
            // Each guard here and below skips the spawn silently: no patch, a level that is not a
            // client level, no animation player, or an animation that is missing or has zero
            // length.
            if (entityPatch == null) return;
            Level currentLevel = entityPatch.getOriginal().m_9236_();
            if (!(currentLevel instanceof ClientLevel level)) return;

            AnimationPlayer player = entityPatch.getAnimator().getPlayerFor(null);
            if (player == null) return;

            StaticAnimation animation = self.get();
            if (animation == null || animation.getTotalTime() <= 0.0F) return;

            // Clamps the elapsed time into the animation's length so a late firing still samples a
            // valid pose; for example, 1.3 seconds elapsed on a 1.2 second animation samples at
            // 1.2.
            float sampleTime = Mth.m_14036_(player.getElapsedTime(), 0.0F, animation.getTotalTime());
            Pose pose = animation.getPoseByTime(entityPatch, sampleTime, 1.0F);
            Vec3 jointPosition = getJointWorldPos(entityPatch, pose);
            // Negating yRot turns the entity's yaw into a facing vector. With yRot 0 the forward
            // vector is (0, 0, 1) and right is (1, 0, 0); with yRot 90 forward is (-1, 0, 0) and
            // right is (0, 0, 1).
            float yawRadians = (float) Math.toRadians(-entityPatch.getYRot());
            Vec3 forward = new Vec3(Math.sin(yawRadians), 0.0D, Math.cos(yawRadians));
            Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
            // Right is scaled by the negated offset, so with yRot 0 a rightOffset of 2 moves the
            // point to x minus 2. upOffset is added straight to world Y and ignores facing.
            Vec3 spawnPosition = jointPosition
                    .m_82549_(forward.m_82490_(forwardOffset))
                    .m_82549_(right.m_82490_(-rightOffset))
                    .m_82520_(0.0D, upOffset, 0.0D);

            // Each JOML rotate call multiplies on the right, so the later X and Z turns act in the
            // frame already turned by the yaw and the Y adjustment. The extra minus 90 degrees on
            // Y applies to every slash.
            Quaternionf rotationNormal = new Quaternionf()
                    .rotateY(yawRadians)
                    .rotateY((float) Math.toRadians(yRotationDegrees - 90.0F))
                    .rotateX((float) Math.toRadians(xRotationDegrees))
                    .rotateZ((float) Math.toRadians(zRotationDegrees));
            // Both orientations are built on every firing, but only the one matching the flag is
            // passed on. The alternate adds 150 degrees to the Z turn.
            Quaternionf rotationAlt = new Quaternionf()
                    .rotateY(yawRadians)
                    .rotateY((float) Math.toRadians(yRotationDegrees - 90.0F))
                    .rotateX((float) Math.toRadians(xRotationDegrees))
                    .rotateZ((float) Math.toRadians(zRotationDegrees + 150.0F));
            if (alternate) {
                VergilSlashSequenceAltParticle.spawn(level, spawnPosition.f_82479_, spawnPosition.f_82480_, spawnPosition.f_82481_, rotationAlt, size, playbackSpeed);
            } else {
                VergilSlashSequenceParticle.spawn(level, spawnPosition.f_82479_, spawnPosition.f_82480_, spawnPosition.f_82481_, rotationNormal, size, playbackSpeed);
            }
        }, AnimationEvent.Side.CLIENT);
    }

    /**
     * Finds where the armature's root joint sits in the world for the given pose.
     */
    private static Vec3 getJointWorldPos(LivingEntityPatch<?> entityPatch, Pose pose) {
        LivingEntity entity = entityPatch.getOriginal();
        // The bound transform is in model space and does not yet include the entity's body yaw.
        OpenMatrix4f transformMatrix = entityPatch.getArmature().getBoundTransformFor(pose, entityPatch.getArmature().rootJoint);
        transformMatrix.translate(Vec3f.ZERO);

        // Rotates about Y by the negated yaw plus 180 degrees and premultiplies the result into
        // transformMatrix, so the joint's translation follows the entity's facing.
        OpenMatrix4f rotation = new OpenMatrix4f().rotate(-(float) Math.toRadians(entityPatch.getYRot() + 180.0F), new Vec3f(0.0F, 1.0F, 0.0F));
        OpenMatrix4f.mul(rotation, transformMatrix, transformMatrix);

        // Entries m30 to m32 hold the rotated joint offset, which is added to the entity's
        // position after that position is cast to float.
        return new Vec3(
                transformMatrix.m30 + (float) entity.m_20185_(),
                transformMatrix.m31 + (float) entity.m_20186_(),
                transformMatrix.m32 + (float) entity.m_20189_()
        );
    }
}
