/* Stand-in for Epic Fight's Animator: the entity's base layer player (no composite layers here). */
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class Animator {
    private final LivingEntityPatch<?> entitypatch;
    private final AnimationPlayer basePlayer = new AnimationPlayer();

    public Animator(LivingEntityPatch<?> entitypatch) {
        this.entitypatch = entitypatch;
    }

    public void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        basePlayer.setPlayAnimation(animation);
    }

    public void tick() {
        basePlayer.tick(entitypatch);
    }

    /** The layer playing this animation; null gives the main layer. */
    public AnimationPlayer getPlayerFor(AssetAccessor<?> animation) {
        return basePlayer;
    }
}
