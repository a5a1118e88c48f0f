/* Stand-in for Epic Fight's StaticAnimation: the type of a played (non-link) animation. */
package yesman.epicfight.api.animation.types;

public class StaticAnimation {
}
