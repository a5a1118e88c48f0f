/* Stand-in for Epic Fight's Animator: one base layer playing an animation, and the animations chosen per living motion. */
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public class Animator {
    private final AnimationPlayer base = new AnimationPlayer();
    private final Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> livingAnimations = new HashMap<>();

    public void playAnimation(AssetAccessor<? extends StaticAnimation> next, float transitionTime) {
        base.setPlayAnimation(Objects.requireNonNull(next, "animation"));
    }

    public AssetAccessor<? extends StaticAnimation> getLivingAnimation(LivingMotion motion, AssetAccessor<? extends StaticAnimation> defaultGetter) {
        return livingAnimations.getOrDefault(motion, defaultGetter);
    }

    public AnimationPlayer getPlayerFor(AssetAccessor<? extends DynamicAnimation> playing) {
        return base;
    }
}
