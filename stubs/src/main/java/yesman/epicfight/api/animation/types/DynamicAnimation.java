/* Stand-in for Epic Fight's DynamicAnimation: an animation with a length in seconds. */
package yesman.epicfight.api.animation.types;

public abstract class DynamicAnimation {
    private final float totalTime;

    protected DynamicAnimation(float totalTime) {
        this.totalTime = totalTime;
    }

    public float getTotalTime() {
        return totalTime;
    }
}
