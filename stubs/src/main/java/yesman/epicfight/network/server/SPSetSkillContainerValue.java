/* Stand-in for Epic Fight's SPSetSkillContainerValue: a player's slot is disabled or not; run by the client that receives it. */
package yesman.epicfight.network.server;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public record SPSetSkillContainerValue(SkillSlot slot, boolean disabled, int entityId) implements Runnable {
    public static SPSetSkillContainerValue enable(SkillSlot slot, boolean disabled, int entityId) {
        return new SPSetSkillContainerValue(slot, disabled, entityId);
    }

    @Override
    public void run() {
        SkillContainer container = clientContainer(slot, entityId);
        if (container != null) {
            container.setDisabled(disabled);
        }
    }

    /** The slot of the client's copy of that player. */
    static SkillContainer clientContainer(SkillSlot slot, int entityId) {
        var level = Minecraft.m_91087_().f_91073_;
        Entity entity = level == null ? null : level.m_6815_(entityId);
        PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, PlayerPatch.class);
        return patch == null ? null : patch.getSkill(slot);
    }
}
