/* Stand-in for Epic Fight's LivingEntityPatch: the Epic Fight side of a living entity (armature, animator, yaw, side). */
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.model.Armature;

public class LivingEntityPatch<T extends LivingEntity> {
    protected final T original;
    private final Armature armature;
    private final Animator animator = new Animator(this);

    public LivingEntityPatch(T original, Armature armature) {
        this.original = original;
        this.armature = armature;
    }

    public T getOriginal() {
        return original;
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
