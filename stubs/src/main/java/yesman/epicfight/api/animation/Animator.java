/* Stand-in for Epic Fight's Animator: an entity's base-layer animation player, which plays animations and ticks with the entity. */
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public class Animator {
    private final AnimationPlayer mainPlayer = new AnimationPlayer();

    /** The player of the layer that plays the given animation; the base layer here (and for null). */
    public AnimationPlayer getPlayerFor(AssetAccessor<?> animation) {
        return mainPlayer;
    }

    public void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        mainPlayer.setPlayAnimation(animation);
    }

    public void tick() {
        mainPlayer.tick();
    }
}
