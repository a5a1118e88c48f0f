/* Stand-in for Epic Fight's ActionAnimation: a static animation that drives an action on the main frame. */
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;

public class ActionAnimation extends StaticAnimation {
    public ActionAnimation(AnimationManager.AnimationAccessor<? extends ActionAnimation> accessor, float totalTime) {
        super(accessor, totalTime);
    }

    @Override
    public boolean isMainFrameAnimation() {
        return true;
    }
}
