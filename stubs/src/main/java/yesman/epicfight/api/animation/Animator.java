/* Stand-in for Epic Fight's Animator: plays animations on its main layer and ticks it. */
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public class Animator {
    private final AnimationPlayer mainPlayer = new AnimationPlayer();

    public void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        mainPlayer.setPlayAnimation(animation);
    }

    /** The layer playing this animation; null gives the main layer. */
    public AnimationPlayer getPlayerFor(AssetAccessor<? extends DynamicAnimation> animation) {
        return mainPlayer;
    }

    public void tick() {
        mainPlayer.tick();
    }
}
