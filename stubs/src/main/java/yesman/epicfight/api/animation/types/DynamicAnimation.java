/* Stand-in for Epic Fight's DynamicAnimation: an animation with a length in seconds, played at normal speed. */
package yesman.epicfight.api.animation.types;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class DynamicAnimation {
    private final float totalTime;

    protected DynamicAnimation(float totalTime) {
        this.totalTime = totalTime;
    }

    public float getTotalTime() {
        return totalTime;
    }

    /** The play speed for this entity (1 is normal). */
    public float getPlaySpeed(LivingEntityPatch<?> entitypatch, DynamicAnimation animation) {
        return 1.0F;
    }

    /** Whether this is a link animation bridging two others (the stand-in plays none). */
    public boolean isLinkAnimation() {
        return false;
    }
}
