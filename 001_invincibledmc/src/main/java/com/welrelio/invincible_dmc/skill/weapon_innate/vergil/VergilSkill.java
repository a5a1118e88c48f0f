package com.welrelio.invincible_dmc.skill.weapon_innate.vergil;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.capability.DMCPlayer;
import com.welrelio.invincible_dmc.capability.DMCPlayerCapabilityProvider;
import com.welrelio.invincible_dmc.capability.weapon.DmcWeaponManager;
import com.welrelio.invincible_dmc.capability.weapon.WeaponSwitchCoordinator;
import com.welrelio.invincible_dmc.gameassets.DmcWeaponProfiles;
import com.welrelio.invincible_dmc.skill.weapon_innate.ComboBasicAttack;

import java.util.UUID;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;

/**
 * Vergil's innate skill: the combos of the selected arsenal weapon, buffered for the configured
 * time. While it is equipped, the holder's animation begin and end events drive weapon switches.
 */
public class VergilSkill extends ComboBasicAttack {
    private static final UUID EVENT_UUID = UUID.fromString("3c0f6d2e-8a41-4b7e-9d15-6e2a7b90c4f1");

    public VergilSkill() {
        super(InvincibleMod_DMC.rl("vergil"), null, 2, -1);
    }

    /** The combo tree of the selected weapon. */
    @Override
    public ComboNode getRoot(SkillContainer container) {
        DmcWeaponProfiles.Profile profile = DmcWeaponProfiles.get(DmcWeaponManager.getActiveWeapon(container.getExecutor().getOriginal()));
        return profile != null ? profile.comboRoot().get() : ComboNode.EMPTY;
    }

    /**
     * A new weapon is selected: the next input starts from its root, while the node of the action
     * playing now stays, so that action and its session run on.
     */
    public void switchComboRootPreservingAction(SkillContainer container) {
        DMCPlayer player = DMCPlayerCapabilityProvider.get(container.getExecutor().getOriginal());
        player.setCurrentNodes(getRoot(container), player.getCurrentDataNode());
    }

    @Override
    public void onInitiate(SkillContainer container) {
        PlayerEventListener listener = container.getExecutor().getEventListener();
        listener.addEventListener(PlayerEventListener.EventType.ANIMATION_BEGIN_EVENT, EVENT_UUID, WeaponSwitchCoordinator::onAnimationBegin);
        listener.addEventListener(PlayerEventListener.EventType.ANIMATION_END_EVENT, EVENT_UUID, WeaponSwitchCoordinator::onAnimationEnd);
    }

    @Override
    public void onRemoved(SkillContainer container) {
        PlayerEventListener listener = container.getExecutor().getEventListener();
        listener.removeListener(PlayerEventListener.EventType.ANIMATION_BEGIN_EVENT, EVENT_UUID);
        listener.removeListener(PlayerEventListener.EventType.ANIMATION_END_EVENT, EVENT_UUID);
    }
}
