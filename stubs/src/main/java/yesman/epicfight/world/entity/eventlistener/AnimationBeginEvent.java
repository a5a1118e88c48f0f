/* Stand-in for Epic Fight's AnimationBeginEvent: fired to a player patch's listeners when an animation starts on its main layer. */
package yesman.epicfight.world.entity.eventlistener;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class AnimationBeginEvent extends PlayerEvent<PlayerPatch<?>> {
    private final StaticAnimation animation;

    public AnimationBeginEvent(PlayerPatch<?> playerPatch, StaticAnimation animation) {
        super(playerPatch);
        this.animation = animation;
    }

    public StaticAnimation getAnimation() {
        return animation;
    }
}
