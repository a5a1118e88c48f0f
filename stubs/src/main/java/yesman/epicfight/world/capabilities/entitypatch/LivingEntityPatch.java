/* Stand-in for Epic Fight's LivingEntityPatch: the Epic Fight side of a living entity (armature, animator, yaw, side). */
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.model.Armature;

public class LivingEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    private final Animator animator = new Animator(this);
    private Armature armature;

    protected LivingEntityPatch() {
    }

    protected LivingEntityPatch(T original) {
        super(original);
    }

    public LivingEntityPatch(T original, Armature armature) {
        super(original);
        this.armature = armature;
    }

    public Armature getArmature() {
        return armature;
    }

    public Animator getAnimator() {
        return animator;
    }

    public float getYRot() {
        return original.m_146908_();
    }

    public boolean isLogicalClient() {
        return original.m_9236_().m_5776_();
    }

    /** The patch's part of its entity's tick: the animator advances. */
    public void tick() {
        animator.tick();
    }
}
