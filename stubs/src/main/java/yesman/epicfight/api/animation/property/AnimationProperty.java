/* Stand-in for Epic Fight's AnimationProperty: a typed key for values an animation carries. */
package yesman.epicfight.api.animation.property;

public class AnimationProperty<T> {
}
