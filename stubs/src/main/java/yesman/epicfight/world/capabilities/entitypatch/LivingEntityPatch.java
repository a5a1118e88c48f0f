/* Stand-in for Epic Fight's LivingEntityPatch: the Epic Fight state attached to a living entity (its animator). */
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.Animator;

public abstract class LivingEntityPatch<T extends LivingEntity> {
    private final T original;
    private final Animator animator = new Animator();

    protected LivingEntityPatch(T original) {
        this.original = original;
    }

    public T getOriginal() {
        return original;
    }

    public Animator getAnimator() {
        return animator;
    }
}
