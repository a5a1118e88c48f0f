/* Stand-in for Epic Fight's SPChangeSkill: a player's slot now holds this skill; run by the client that receives it. */
package yesman.epicfight.network.server;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;

public record SPChangeSkill(SkillSlot slot, int entityId, Skill skill) implements Runnable {
    @Override
    public void run() {
        SkillContainer container = SPSetSkillContainerValue.clientContainer(slot, entityId);
        if (container != null) {
            container.setSkill(skill);
        }
    }
}
