/* Stand-in for Epic Fight's Animations: Epic Fight's own animations the mod names. */
package yesman.epicfight.gameasset;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;

public final class Animations {
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_IDLE =
            new AnimationManager.AnimationBuilder("epicfight").nextAccessor("biped/living/idle", accessor -> new StaticAnimation(0.1F, accessor, Armatures.BIPED));

    private Animations() {
    }
}
