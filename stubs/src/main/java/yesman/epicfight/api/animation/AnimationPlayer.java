/* Stand-in for Epic Fight's AnimationPlayer: the animation a layer plays and its elapsed time, advanced each tick. */
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public class AnimationPlayer {
    private AssetAccessor<? extends DynamicAnimation> animation;
    private float elapsedTime;

    public void setPlayAnimation(AssetAccessor<? extends DynamicAnimation> next) {
        animation = next;
        elapsedTime = 0.0F;
    }

    public AssetAccessor<? extends DynamicAnimation> getAnimation() {
        return animation;
    }

    public float getElapsedTime() {
        return elapsedTime;
    }

    public boolean isEmpty() {
        return animation == null;
    }

    /** One tick (1/20 s); a finished animation leaves the player empty. */
    public void tick() {
        if (animation != null && (elapsedTime += 0.05F) >= animation.get().getTotalTime()) {
            animation = null;
        }
    }
}
