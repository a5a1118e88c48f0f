/* Stand-in for Epic Fight's ActionAnimation: a static animation with action properties. */
package yesman.epicfight.api.animation.types;

import java.util.HashMap;
import java.util.Map;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

public class ActionAnimation extends StaticAnimation {
    private final Map<AnimationProperty.ActionAnimationProperty<?>, Object> properties = new HashMap<>();

    public ActionAnimation(float transitionTime, AnimationManager.AnimationAccessor<? extends ActionAnimation> accessor, AssetAccessor<? extends Armature> armature) {
        super(transitionTime, accessor, armature);
    }

    public <V> ActionAnimation addProperty(AnimationProperty.ActionAnimationProperty<V> property, V value) {
        properties.put(property, value);
        return this;
    }
}
