/* Stand-in for Epic Fight's SkillContainer: one slot of a player's skills. */
package yesman.epicfight.skill;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.entity.eventlistener.SkillCastEvent;

public class SkillContainer {
    private final PlayerPatch<?> executor;
    private final SkillSlots slot;
    private Skill skill;

    public SkillContainer(PlayerPatch<?> executor, SkillSlots slot) {
        this.executor = executor;
        this.slot = slot;
    }

    public PlayerPatch<?> getExecutor() {
        return executor;
    }

    public ServerPlayerPatch getServerExecutor() {
        return (ServerPlayerPatch) executor;
    }

    public Skill getSkill() {
        return skill;
    }

    public void setSkill(Skill skill) {
        this.skill = skill;
    }

    public boolean isEmpty() {
        return skill == null;
    }

    public SkillSlots getSlot() {
        return slot;
    }

    public boolean canUse(PlayerPatch<?> executor, SkillCastEvent event) {
        return skill != null && skill.canExecute(this) && skill.isExecutableState(executor);
    }

    public void update() {
        if (skill != null) {
            skill.updateContainer(this);
        }
    }
}
