/* Stand-in for Epic Fight's AnimationPlayer: plays one animation, advancing 0.05 s a tick and firing its time events. */
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class AnimationPlayer {
    private AssetAccessor<? extends StaticAnimation> animation;
    private float elapsedTime;

    public void setPlayAnimation(AssetAccessor<? extends StaticAnimation> animation) {
        this.animation = animation;
        this.elapsedTime = 0.0F;
    }

    public void tick(LivingEntityPatch<?> entitypatch) {
        if (animation == null) return;
        float prevElapsedTime = elapsedTime;
        elapsedTime = Math.min(animation.get().getTotalTime(), elapsedTime + 0.05F);
        for (AnimationEvent.InTimeEvent event : animation.get().getInTimeEvents()) {
            event.executeIfRightSide(entitypatch, animation, prevElapsedTime, elapsedTime);
        }
    }

    public float getElapsedTime() {
        return elapsedTime;
    }

    public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
        return animation;
    }

    public AssetAccessor<? extends StaticAnimation> getAnimation() {
        return animation;
    }
}
