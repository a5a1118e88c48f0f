/* Stand-in for Epic Fight's Animator: the entity's base layer player (no composite layers here) and the animations chosen per living motion. */
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class Animator {
    private final LivingEntityPatch<?> entitypatch;
    private final AnimationPlayer basePlayer = new AnimationPlayer();
    private final Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> livingAnimations = new HashMap<>();

    public Animator(LivingEntityPatch<?> entitypatch) {
        this.entitypatch = entitypatch;
    }

    public void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        basePlayer.setPlayAnimation(animation);
    }

    public void addLivingAnimation(LivingMotion motion, AssetAccessor<? extends StaticAnimation> animation) {
        livingAnimations.put(motion, animation);
    }

    public AssetAccessor<? extends StaticAnimation> getLivingAnimation(LivingMotion motion, AssetAccessor<? extends StaticAnimation> defaultGetter) {
        return livingAnimations.getOrDefault(motion, defaultGetter);
    }

    public void tick() {
        basePlayer.tick(entitypatch);
    }

    /** The layer playing this animation; null gives the main layer. */
    public AnimationPlayer getPlayerFor(AssetAccessor<?> animation) {
        return basePlayer;
    }
}
