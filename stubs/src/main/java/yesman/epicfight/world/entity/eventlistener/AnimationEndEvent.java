/* Stand-in for Epic Fight's AnimationEndEvent: fired when an animation stops, played to its end (isEnd) or replaced. */
package yesman.epicfight.world.entity.eventlistener;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class AnimationEndEvent extends PlayerEvent<PlayerPatch<?>> {
    private final StaticAnimation animation;
    private final boolean isEnd;

    public AnimationEndEvent(PlayerPatch<?> playerPatch, StaticAnimation animation, boolean isEnd) {
        super(playerPatch);
        this.animation = animation;
        this.isEnd = isEnd;
    }

    public StaticAnimation getAnimation() {
        return animation;
    }

    public boolean isEnd() {
        return isEnd;
    }
}
