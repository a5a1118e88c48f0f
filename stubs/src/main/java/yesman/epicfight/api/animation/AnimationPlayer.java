/* Stand-in for Epic Fight's AnimationPlayer: the animation a layer plays and the time elapsed in it, advanced each tick. */
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public class AnimationPlayer {
    private AssetAccessor<? extends StaticAnimation> animation;
    private float elapsedTime;

    public void setPlayAnimation(AssetAccessor<? extends StaticAnimation> animation) {
        this.animation = animation;
        this.elapsedTime = 0.0F;
    }

    /** One game tick of play: 1/20 s. */
    public void tick() {
        if (animation != null) {
            elapsedTime += 0.05F;
        }
    }

    public float getElapsedTime() {
        return elapsedTime;
    }

    public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
        return animation;
    }
}
