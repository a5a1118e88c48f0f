/* Stand-in for Epic Fight's AnimationPlayer: the animation a layer plays and its elapsed time, advanced 0.05 s a tick at its play speed,
   firing its time events; a finished animation leaves the player empty. */
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class AnimationPlayer {
    /** What an empty player reports playing, like Epic Fight's empty animation. */
    private static final AssetAccessor<DynamicAnimation> EMPTY_ANIMATION = AssetAccessor.of(null, new DynamicAnimation(0.0F) { });

    private AssetAccessor<? extends DynamicAnimation> animation;
    private float elapsedTime;

    public void setPlayAnimation(AssetAccessor<? extends DynamicAnimation> next) {
        animation = next;
        elapsedTime = 0.0F;
    }

    public AssetAccessor<? extends DynamicAnimation> getAnimation() {
        return animation != null ? animation : EMPTY_ANIMATION;
    }

    /** The playing animation when it is a real (static) one, else null. */
    @SuppressWarnings("unchecked")
    public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
        return animation != null && animation.get() instanceof StaticAnimation ? (AssetAccessor<? extends StaticAnimation>) animation : null;
    }

    /** Jumps the play time (the previous time is for time events, which fire on the next tick from here). */
    public void setElapsedTime(float prevElapsedTime, float elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public float getElapsedTime() {
        return elapsedTime;
    }

    public boolean isEnd() {
        return animation == null || elapsedTime >= animation.get().getTotalTime();
    }

    public boolean isEmpty() {
        return animation == null;
    }

    /** One tick (1/20 s) of play for this entity. */
    public void tick(LivingEntityPatch<?> entitypatch) {
        if (animation == null) {
            return;
        }
        float prevElapsedTime = elapsedTime;
        float total = animation.get().getTotalTime();
        elapsedTime = Math.min(total, elapsedTime + 0.05F * animation.get().getPlaySpeed(entitypatch, animation.get()));
        AssetAccessor<? extends StaticAnimation> real = getRealAnimation();
        if (real != null) {
            for (AnimationEvent.InTimeEvent event : real.get().getInTimeEvents()) {
                event.executeIfRightSide(entitypatch, real, prevElapsedTime, elapsedTime);
            }
        }
        if (elapsedTime >= total) {
            animation = null;
        }
    }
}
