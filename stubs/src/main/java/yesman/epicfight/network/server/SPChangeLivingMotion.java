/* Stand-in for Epic Fight's SPChangeLivingMotion: the packet that resets a client animator's living motions (named by a client mixin). */
package yesman.epicfight.network.server;

/**
 * Carries no data and has no handler, unlike Epic Fight's packet, which holds the motions and
 * their animations.
 */
public class SPChangeLivingMotion {
}
