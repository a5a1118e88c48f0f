/* Stand-in for Epic Fight's Pose: joint transforms at a moment (the host renders none). */
package yesman.epicfight.api.animation;

public class Pose {
}
