/* Stand-in for Epic Fight's AnimationPlayer: the animation a layer plays and its clock (no link animations here, so the playing one is the real one). */
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public class AnimationPlayer {
    private AssetAccessor<? extends StaticAnimation> animation;
    private float prevElapsedTime;
    private float elapsedTime;

    public void setPlayAnimation(AssetAccessor<? extends StaticAnimation> next) {
        animation = next;
        prevElapsedTime = 0.0F;
        elapsedTime = 0.0F;
    }

    public AssetAccessor<? extends DynamicAnimation> getAnimation() {
        return animation;
    }

    public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
        return animation;
    }

    public float getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(float prev, float elapsed) {
        prevElapsedTime = prev;
        elapsedTime = elapsed;
    }

    public boolean isEmpty() {
        return animation == null;
    }
}
