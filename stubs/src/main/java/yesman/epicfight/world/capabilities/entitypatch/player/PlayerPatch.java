/* Stand-in for Epic Fight's PlayerPatch: a player's patch with its event listener. */
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.world.entity.player.Player;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;

public abstract class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    private final PlayerEventListener eventListener = new PlayerEventListener();

    protected PlayerPatch(T original) {
        super(original);
    }

    public PlayerEventListener getEventListener() {
        return eventListener;
    }

    /** Players hold no items here, so the living motions stay as they are. */
    public void modifyLivingMotionByCurrentItem(boolean checkOldAnimations) {
    }
}
