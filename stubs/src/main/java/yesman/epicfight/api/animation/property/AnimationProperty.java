/* Stand-in for Epic Fight's AnimationProperty: a typed key for values an animation carries, and the action-animation keys. */
package yesman.epicfight.api.animation.property;

public class AnimationProperty<T> {
    public static class ActionAnimationProperty<T> extends AnimationProperty<T> {
        public static final ActionAnimationProperty<Boolean> STOP_MOVEMENT = new ActionAnimationProperty<>();
        public static final ActionAnimationProperty<Boolean> MOVE_ON_LINK = new ActionAnimationProperty<>();
        public static final ActionAnimationProperty<Boolean> REMOVE_DELTA_MOVEMENT = new ActionAnimationProperty<>();
    }
}
