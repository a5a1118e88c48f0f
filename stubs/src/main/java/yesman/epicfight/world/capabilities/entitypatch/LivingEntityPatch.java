/* Stand-in for Epic Fight's LivingEntityPatch: a living entity's animator and model rotation. */
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public abstract class LivingEntityPatch<T extends LivingEntity> {
    protected final T original;
    private final Animator animator = new Animator();
    private float yRot;

    protected LivingEntityPatch(T original) {
        this.original = original;
    }

    public T getOriginal() {
        return original;
    }

    public Animator getAnimator() {
        return animator;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float value) {
        yRot = value;
    }

    /** Plays on this side's animator (the real one also tells every tracking client). */
    public void playAnimationSynchronized(AssetAccessor<? extends StaticAnimation> animation, float transitionTime) {
        animator.playAnimation(animation, transitionTime);
    }

    /** Entity states are read from the playing animation when asked, so there is nothing to refresh. */
    public void updateEntityState() {
    }
}
