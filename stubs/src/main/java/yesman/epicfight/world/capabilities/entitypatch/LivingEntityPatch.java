/* Stand-in for Epic Fight's LivingEntityPatch: the Epic Fight state attached to a living entity (its animator). */
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.Animator;

public abstract class LivingEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    private final Animator animator = new Animator();

    protected LivingEntityPatch() {
    }

    protected LivingEntityPatch(T original) {
        super(original);
    }

    public Animator getAnimator() {
        return animator;
    }
}
