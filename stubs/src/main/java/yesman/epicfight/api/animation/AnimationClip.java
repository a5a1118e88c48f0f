/* Stand-in for Epic Fight's AnimationClip: the keyframes read from an animation file (the host loads none, so its length is 0). */
package yesman.epicfight.api.animation;

public class AnimationClip {
    private float clipTime;

    public float getClipTime() {
        return clipTime;
    }
}
