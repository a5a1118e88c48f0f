/* Stand-in for Epic Fight's ClientAnimator: a client entity's animator, which knows its owner patch; its base layer plays on the
   main player, and each living motion has its animation. */
package yesman.epicfight.api.client.animation;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ClientAnimator extends Animator {
    public final Layer baseLayer = new Layer();
    private final LivingEntityPatch<?> owner;

    public ClientAnimator(LivingEntityPatch<?> owner) {
        super(owner);
        this.owner = owner;
    }

    public LivingEntityPatch<?> getOwner() {
        return owner;
    }

    /** The animation of a living motion; null when none is set. */
    public AssetAccessor<? extends StaticAnimation> getLivingMotion(LivingMotion motion) {
        return getLivingAnimation(motion, null);
    }

    public class Layer {
        public void playAnimation(AssetAccessor<? extends StaticAnimation> animation, LivingEntityPatch<?> entitypatch, float transitionTimeModifier) {
            ClientAnimator.this.playAnimation(animation, transitionTimeModifier);
        }
    }
}
