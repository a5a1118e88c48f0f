/* Stand-in for Epic Fight's DynamicAnimation: the base of every animation. */
package yesman.epicfight.api.animation.types;

public abstract class DynamicAnimation {
    protected final float transitionTime;

    protected DynamicAnimation(float transitionTime) {
        this.transitionTime = transitionTime;
    }

    public float getTotalTime() {
        return 0.0F;
    }

    public boolean isLinkAnimation() {
        return false;
    }
}
