/* Stand-in for Epic Fight's SkillContainer: one slot of a player's skills, its data and whether it is disabled. */
package yesman.epicfight.skill;

import net.minecraft.network.FriendlyByteBuf;
import yesman.epicfight.network.server.SPChangeSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;
import yesman.epicfight.world.entity.eventlistener.SkillCastEvent;

public class SkillContainer {
    private final PlayerPatch<?> executor;
    private final SkillSlots slot;
    private Skill skill;
    private SkillDataManager dataManager = new SkillDataManager(this);
    private boolean disabled;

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

    /** Another skill starts with fresh data. */
    public void setSkill(Skill skill) {
        if (this.skill != null) {
            this.skill.onRemoved(this);
        }
        if (skill != this.skill) {
            dataManager = new SkillDataManager(this);
        }
        this.skill = skill;
        if (skill != null) {
            skill.onInitiate(this);
        }
    }

    public SkillDataManager getDataManager() {
        return dataManager;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** Server side of a client's cast request: the skill runs it if it can be used now and no SKILL_CAST_EVENT listener cancels it. */
    public boolean requestExecute(ServerPlayerPatch executor, FriendlyByteBuf arguments) {
        SkillCastEvent event = new SkillCastEvent(executor, this, arguments);
        if (!canUse(executor, event) || executor.getEventListener().triggerEvents(PlayerEventListener.EventType.SKILL_CAST_EVENT, event)) {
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

    /** The slot's skill, for the owner's client. */
    public Object createSyncPacketToLocalPlayer() {
        return new SPChangeSkill(slot, executor.getOriginal().m_19879_(), skill);
    }

    /** The slot's skill, for the clients that see the owner. */
    public Object createSyncPacketToRemotePlayer() {
        return new SPChangeSkill(slot, executor.getOriginal().m_19879_(), skill);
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
