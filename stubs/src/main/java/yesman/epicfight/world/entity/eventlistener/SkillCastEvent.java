/* Stand-in for Epic Fight's SkillCastEvent: a cast request, handed to the skill's checks and the player's listeners (which may cancel it). */
package yesman.epicfight.world.entity.eventlistener;

import net.minecraft.network.FriendlyByteBuf;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class SkillCastEvent extends PlayerEvent<PlayerPatch<?>> {
    /**
     * The container and arguments are ignored and not stored, unlike Epic Fight's SkillCastEvent,
     * which keeps them for listeners to read.
     */
    public SkillCastEvent(PlayerPatch<?> executor, SkillContainer container, FriendlyByteBuf arguments) {
        super(executor);
    }
}
