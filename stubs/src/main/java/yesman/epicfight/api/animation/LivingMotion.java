/* Stand-in for Epic Fight's LivingMotion: a kind of movement an entity has an animation for. */
package yesman.epicfight.api.animation;

public interface LivingMotion {
}
