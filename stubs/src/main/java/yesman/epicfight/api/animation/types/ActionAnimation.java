/* Stand-in for Epic Fight's ActionAnimation: a static animation that drives an action on the main frame. */
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

public class ActionAnimation extends StaticAnimation {
    public ActionAnimation(AnimationManager.AnimationAccessor<? extends ActionAnimation> accessor, float totalTime) {
        super(accessor, totalTime);
    }

    public ActionAnimation(float transitionTime, AnimationManager.AnimationAccessor<? extends ActionAnimation> accessor, AssetAccessor<? extends Armature> armature) {
        super(transitionTime, accessor, armature);
    }

    @Override
    public boolean isMainFrameAnimation() {
        return true;
    }
}
