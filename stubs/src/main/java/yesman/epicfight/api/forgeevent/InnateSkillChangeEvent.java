/* Stand-in for Epic Fight's InnateSkillChangeEvent: posted when the item in a player's hand (and so its innate skill) changes. */
package yesman.epicfight.api.forgeevent;

import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Event;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class InnateSkillChangeEvent extends Event {
    private final PlayerPatch<?> playerPatch;
    private final InteractionHand hand;

    public InnateSkillChangeEvent(PlayerPatch<?> playerPatch, InteractionHand hand) {
        this.playerPatch = playerPatch;
        this.hand = hand;
    }

    public PlayerPatch<?> getPlayerPatch() {
        return playerPatch;
    }

    public InteractionHand getHand() {
        return hand;
    }
}
