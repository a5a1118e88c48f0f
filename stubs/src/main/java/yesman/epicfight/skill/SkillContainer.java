/* Stand-in for Epic Fight's SkillContainer: one slot of a player's skills. */
package yesman.epicfight.skill;

import net.minecraft.network.FriendlyByteBuf;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.entity.eventlistener.SkillCastEvent;

public class SkillContainer {
    private final PlayerPatch<?> executor;
    private final SkillSlots slot;
    private final SkillDataManager dataManager = new SkillDataManager(this);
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
        if (this.skill != null) {
            this.skill.onRemoved(this);
        }
        this.skill = skill;
        dataManager.reset(skill);
        if (skill != null) {
            skill.onInitiate(this);
        }
    }

    public SkillDataManager getDataManager() {
        return dataManager;
    }

    /** Server side of a client's cast request: the skill runs it if it can be used now. */
    public boolean requestExecute(ServerPlayerPatch executor, FriendlyByteBuf arguments) {
        if (!canUse(executor, new SkillCastEvent(executor, this, arguments))) {
            return false;
        }
        skill.executeOnServer(this, arguments);
        return true;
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
