/*
 * Ledge-keeping root motion for attack animations: constrainLedgeMovement trims a proposed step
 * before it is applied, and restoreLedgeGroundContact moves the entity down afterwards. Both use
 * hasGroundBelow, which tests a slab GROUND_DEPTH deep under a box for collisions.
 */
package com.welrelio.invincible_dmc.api.animation.types.customStun;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * An attack animation whose root motion keeps a grounded entity on its ledge (applied through
 * ActionAnimationLedgeMixin): a step with no ground under it loses its horizontal part, and an
 * entity that steps down off its footing is put back on the ground just below.
 */
public class CustomStunAttackAnimation extends ActionAnimation {
    /** How far below the feet still counts as the ground the entity stands on. */
    private static final double GROUND_DEPTH = 0.6D;

    public CustomStunAttackAnimation(AnimationManager.AnimationAccessor<? extends CustomStunAttackAnimation> accessor, float totalTime) {
        super(accessor, totalTime);
    }

    /**
     * Returns the step unchanged when m_20096_ is false or the step has no horizontal part.
     * Otherwise it shifts the bounding box by the horizontal part alone and drops that part if no
     * collision lies below the shifted box. Example: (0.5, -0.1, 0) over empty space becomes (0,
     * -0.1, 0).
     */
    public Vec3 constrainLedgeMovement(LivingEntityPatch<?> patch, Vec3 total) {
        LivingEntity entity = patch.getOriginal();
        if (!entity.m_20096_() || (total.f_82479_ == 0.0D && total.f_82481_ == 0.0D)) {
            return total;
        }
        AABB moved = entity.m_20191_().m_82383_(new Vec3(total.f_82479_, 0.0D, total.f_82481_));
        return hasGroundBelow(entity, moved) ? total : new Vec3(0.0D, total.f_82480_, 0.0D);
    }

    public void restoreLedgeGroundContact(LivingEntityPatch<?> patch, Vec3 movement) {
        LivingEntity entity = patch.getOriginal();
        // Rising motion is the animation's own; an entity already grounded needs nothing.
        if (movement.f_82480_ > 0.0D || entity.m_20096_() || !hasGroundBelow(entity, entity.m_20191_())) {
            return;
        }
        // Requests a move of exactly GROUND_DEPTH downward with MoverType.SELF, the same depth in
        // which the probe just found a collision.
        entity.m_6478_(MoverType.SELF, new Vec3(0.0D, -GROUND_DEPTH, 0.0D));
    }

    private static boolean hasGroundBelow(LivingEntity entity, AABB box) {
        // The slab spans the box's full horizontal extent and runs from GROUND_DEPTH below the
        // box's bottom up to that bottom.
        AABB below = new AABB(box.f_82288_, box.f_82289_ - GROUND_DEPTH, box.f_82290_, box.f_82291_, box.f_82289_, box.f_82293_);
        return !entity.m_9236_().m_45756_(entity, below);
    }
}
