/* Stand-in for Epic Fight's PlayerPatch: a player's skill slots, combat mode and the listeners Epic Fight fires on that player's events. */
package yesman.epicfight.world.capabilities.entitypatch.player;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;

public abstract class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    public enum PlayerMode {
        VANILLA, EPICFIGHT
    }

    private final PlayerEventListener eventListener = new PlayerEventListener();
    private final Map<SkillSlots, SkillContainer> skills = new EnumMap<>(SkillSlots.class);
    /**
     * No code here changes the mode, so it stays EPICFIGHT, whereas Epic Fight players switch
     * between the two modes.
     */
    private PlayerMode playerMode = PlayerMode.EPICFIGHT;

    protected PlayerPatch(T original) {
        super(original);
        for (SkillSlots slot : SkillSlots.values()) {
            skills.put(slot, new SkillContainer(this, slot));
        }
    }

    public PlayerEventListener getEventListener() {
        return eventListener;
    }

    public SkillContainer getSkill(SkillSlot slot) {
        return skills.get(slot);
    }

    public CapabilityItem getHoldingItemCapability(InteractionHand hand) {
        return EpicFightCapabilities.getItemStackCapability(original.m_21120_(hand));
    }

    public PlayerMode getPlayerMode() {
        return playerMode;
    }

    /** Rebuilds the living-motion animations from what the hands hold. */
    public void modifyLivingMotionByCurrentItem(boolean checkOldAnimations) {
        getAnimator().resetLivingAnimations();
        for (InteractionHand hand : InteractionHand.values()) {
            getHoldingItemCapability(hand).getLivingMotionModifier(this, hand).forEach(getAnimator()::addLivingAnimation);
        }
    }

    @Override
    public void tick() {
        super.tick();
        skills.values().forEach(SkillContainer::update);
    }
}
