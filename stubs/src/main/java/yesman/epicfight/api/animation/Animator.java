/* Stand-in for Epic Fight's Animator: the entity's base layer player (no composite layers here), its living-motion
   animations, and the begin/end events a player's animations fire to its listeners. */
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.entity.eventlistener.AnimationBeginEvent;
import yesman.epicfight.world.entity.eventlistener.AnimationEndEvent;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;

public class Animator {
    private final LivingEntityPatch<?> entitypatch;
    private final AnimationPlayer basePlayer = new AnimationPlayer();
    private final Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> livingAnimations = new HashMap<>();

    public Animator(LivingEntityPatch<?> entitypatch) {
        this.entitypatch = entitypatch;
    }

    /** A running animation ends unfinished (isEnd false), then the new one begins (null stops it). */
    public void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        // transitionTimeModifier goes unused and the new animation starts at once, where Epic
        // Fight eases into it through a link animation.
        AssetAccessor<? extends StaticAnimation> previous = basePlayer.getRealAnimation();
        if (previous != null && entitypatch instanceof PlayerPatch<?> playerpatch) {
            playerpatch.getEventListener().triggerEvents(PlayerEventListener.EventType.ANIMATION_END_EVENT,
                    new AnimationEndEvent(playerpatch, previous.get(), false));
        }
        basePlayer.setPlayAnimation(animation);
        if (animation != null && entitypatch instanceof PlayerPatch<?> playerpatch) {
            playerpatch.getEventListener().triggerEvents(PlayerEventListener.EventType.ANIMATION_BEGIN_EVENT,
                    new AnimationBeginEvent(playerpatch, animation.get()));
        }
    }

    public void addLivingAnimation(LivingMotion motion, AssetAccessor<? extends StaticAnimation> animation) {
        livingAnimations.put(motion, animation);
    }

    public AssetAccessor<? extends StaticAnimation> getLivingAnimation(LivingMotion motion, AssetAccessor<? extends StaticAnimation> defaultGetter) {
        return livingAnimations.getOrDefault(motion, defaultGetter);
    }

    public void tick() {
        AssetAccessor<? extends StaticAnimation> playing = basePlayer.getRealAnimation();
        basePlayer.tick(entitypatch);
        if (playing != null && basePlayer.isEmpty() && entitypatch instanceof PlayerPatch<?> playerpatch) {
            playerpatch.getEventListener().triggerEvents(PlayerEventListener.EventType.ANIMATION_END_EVENT,
                    new AnimationEndEvent(playerpatch, playing.get(), true));
        }
    }

    public void resetLivingAnimations() {
        livingAnimations.clear();
    }

    /** The layer playing this animation; null gives the main layer. */
    public AnimationPlayer getPlayerFor(AssetAccessor<?> animation) {
        // The argument is ignored and the base player always comes back, unlike Epic Fight's
        // client animator, which finds the layer playing that animation.
        return basePlayer;
    }
}
