/* Stand-in for Epic Fight's LivingEntityPatch: a living entity's animator and the state its playing animation gives it. */
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public abstract class LivingEntityPatch<T extends LivingEntity> {
    protected final T original;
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

    public EntityState getEntityState() {
        AnimationPlayer player = animator.getPlayerFor(null);
        return !player.isEmpty() && player.getAnimation().get() instanceof StaticAnimation animation
                ? animation.getState(player.getElapsedTime()) : EntityState.DEFAULT;
    }

    public boolean isStunned() {
        return getEntityState().hurt();
    }

    /** Plays here and on every client that sees this entity. */
    public void playAnimationSynchronized(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        animator.playAnimation(animation, transitionTimeModifier);
    }

    /** Every tick of the entity (Epic Fight ticks patches on LivingTickEvent). */
    public void tick() {
        animator.tick();
    }
}
