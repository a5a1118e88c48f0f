/*
 * Specialises the combo skill for Vergil: the combo tree comes from the active weapon's profile on
 * every call instead of a fixed root, so changing weapons changes the tree. The same skill also
 * carries Vergil's dodge and the server half of Judgement Cut. For the dodge, sendDodgeRequest on
 * the client packs direction, yaw and a flag into a buffer and sends it with the slot;
 * executeOnServer with a buffer reads the request back and plays the matching dodge animation.
 * onInitiate registers three listeners under one UUID, and onRemoved takes them off again by that
 * UUID, so the two must name the same event types.
 */
package com.welrelio.invincible_dmc.skill.weapon_innate.vergil;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.capability.DMCPlayer;
import com.welrelio.invincible_dmc.capability.DMCPlayerCapabilityProvider;
import com.welrelio.invincible_dmc.capability.weapon.DmcWeaponManager;
import com.welrelio.invincible_dmc.capability.weapon.WeaponSwitchCoordinator;
import com.welrelio.invincible_dmc.gameassets.DmcWeaponProfiles;
import com.welrelio.invincible_dmc.skill.dodge.VergilDodgeRequest;
import com.welrelio.invincible_dmc.skill.dodge.VergilDodgeSkill;
import com.welrelio.invincible_dmc.skill.weapon_combo.Yamato;
import com.welrelio.invincible_dmc.skill.weapon_innate.ComboBasicAttack;
import com.welrelio.invincible_dmc.utils.DMCLog;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;

import yesman.epicfight.client.events.engine.ControlEngine;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.client.CPExecuteSkill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;
import yesman.epicfight.world.entity.eventlistener.SkillCastEvent;

/**
 * Vergil's innate skill: the combos of the selected arsenal weapon, buffered for the configured
 * time. While it is equipped, the holder's animation begin and end events drive weapon switches,
 * and a hit the holder parries starts a clash.
 */
public class VergilSkill extends ComboBasicAttack {
    /**
     * One fixed id for all three listeners, so onRemoved removes exactly the ones onInitiate
     * added.
     */
    private static final UUID EVENT_UUID = UUID.fromString("3c0f6d2e-8a41-4b7e-9d15-6e2a7b90c4f1");

    public VergilSkill() {
        // Passes a null root because getRoot is overridden, a buffer of 2 presses, and -1 so the
        // buffer duration comes from DMConfig.
        super(InvincibleMod_DMC.rl("vergil"), null, 2, -1);
    }

    /** The combo tree of the selected weapon. */
    @Override
    public ComboNode getRoot(SkillContainer container) {
        DmcWeaponProfiles.Profile profile = DmcWeaponProfiles.get(DmcWeaponManager.getActiveWeapon(container.getExecutor().getOriginal()));
        // A weapon with no profile gets ComboNode.EMPTY, so inputs find no next node and do
        // nothing.
        return profile != null ? profile.comboRoot().get() : ComboNode.EMPTY;
    }

    /**
     * A new weapon is selected: the next input starts from its root, while the node of the action
     * playing now stays, so that action and its session run on.
     */
    public void switchComboRootPreservingAction(SkillContainer container) {
        DMCPlayer player = DMCPlayerCapabilityProvider.get(container.getExecutor().getOriginal());
        // Only the logic pointer moves to the new root; the data node, and any session built on
        // it, carry on.
        player.setCurrentNodes(getRoot(container), player.getCurrentDataNode());
    }

    @Override
    public void onInitiate(SkillContainer container) {
        PlayerEventListener listener = container.getExecutor().getEventListener();
        // Animation begin and end events are passed on to WeaponSwitchCoordinator for as long as
        // the skill is held.
        listener.addEventListener(PlayerEventListener.EventType.ANIMATION_BEGIN_EVENT, EVENT_UUID, WeaponSwitchCoordinator::onAnimationBegin);
        listener.addEventListener(PlayerEventListener.EventType.ANIMATION_END_EVENT, EVENT_UUID, WeaponSwitchCoordinator::onAnimationEnd);
        listener.addEventListener(PlayerEventListener.EventType.HURT_EVENT_PRE, EVENT_UUID, event -> {
            // Only hits marked as parried start ClashFeedback; other hurt events pass through
            // unchanged.
            if (event.isParried()) ClashFeedback.trigger(event.getPlayerPatch().getOriginal(), event.getDamageSource());
        });
    }

    @Override
    public void onRemoved(SkillContainer container) {
        PlayerEventListener listener = container.getExecutor().getEventListener();
        listener.removeListener(PlayerEventListener.EventType.ANIMATION_BEGIN_EVENT, EVENT_UUID);
        listener.removeListener(PlayerEventListener.EventType.ANIMATION_END_EVENT, EVENT_UUID);
        listener.removeListener(PlayerEventListener.EventType.HURT_EVENT_PRE, EVENT_UUID);
    }

    /**
     * Server side of a Judgement Cut request that CPPlayJC let through: the Yamato's Judgement Cut
     * action takes the cut, which then plays, on the ground or in the air.
     */
    public void executeAuthoritative(SkillContainer container, DMCPlayer dmcPlayer, boolean perfect, int chain, boolean inAir) {
        // The weapon action is told about the cut, with its chain count, before the animation
        // starts.
        JudgementCutWeaponAction.onExecuted(container, dmcPlayer, chain);
        container.getServerExecutor().playAnimationSynchronized(inAir ? Yamato.JUDGEMENT_CUT_AIR : Yamato.JUDGEMENT_CUT_GROUND, 0.0F);
    }

    /** Vergil's dodge is run by this skill while it is in the dodge slot. */
    public boolean ownsDodge(SkillContainer container) {
        return VergilDodgeSkill.getActiveSkill(container.getExecutor()) != null;
    }

    /**
     * Client side: the dodge key casts this skill with a dodge request. The direction comes from the
     * movement keys: 0 forward, 1 back (also with none held), 2 left, 3 right, 4 up with jump,
     * 5 down with sneak.
     */
    public SkillCastEvent sendDodgeRequest(SkillContainer container, ControlEngine controlEngine) {
        LocalPlayer player = (LocalPlayer) container.getExecutor().getOriginal();
        Input input = player.f_108618_;
        // The first flag that is true, in the order tested, wins. For example, holding jump
        // together with forward gives 4, and holding nothing gives 1. Back is never tested, so it
        // falls through to 1 like no key at all.
        int direction = input.f_108572_ ? 4 : input.f_108573_ ? 5 : input.f_108568_ ? 0 : input.f_108570_ ? 2 : input.f_108571_ ? 3 : 1;
        FriendlyByteBuf args = new FriendlyByteBuf(Unpooled.buffer());
        // Field order is an int request type, an int direction, a float yaw, then a boolean;
        // VergilDodgeRequest.read must read them back in the same order.
        args.writeInt(VergilDodgeRequest.REQUEST_TYPE).writeInt(direction).writeFloat(player.m_146908_()).writeBoolean(!player.m_20096_());
        SkillCastEvent event = new SkillCastEvent(container.getExecutor(), container, args);
        // The event is returned whether or not the skill could be used, and the packet goes out
        // only when canUse allows it.
        if (container.canUse(container.getExecutor(), event)) {
            EpicFightNetworkManager.sendToServer(new CPExecuteSkill(container.getSlot(), args));
        }
        return event;
    }

    /** A dodge request turns the player to the client's yaw and plays the dodge of its direction. */
    @Override
    public void executeOnServer(SkillContainer container, FriendlyByteBuf args) {
        // This is the buffer overload reached from CPExecuteSkill, separate from the combo
        // overload above; buffers that are not dodge requests are ignored.
        if (!VergilDodgeRequest.isDodgeRequest(args)) return;
        VergilDodgeRequest request = VergilDodgeRequest.read(args);
        VergilDodgeSkill dodge = VergilDodgeSkill.getActiveSkill(container.getExecutor());
        // No animation when the request cannot be read, no Vergil dodge skill is active, or the
        // dodge has no animation for that direction; each case is logged as REJECT.
        var animation = request == null || dodge == null ? null : dodge.getAnimation(request.direction());
        DMCLog.info(DMCLog.Category.WEAPON_INPUT, "stage=DODGE_REQUEST result={} request={}",
                animation == null ? "REJECT" : "ACCEPTED", request);
        if (animation == null) return;
        // The yaw is set before the animation plays, so the dodge moves in the direction the
        // client faced.
        container.getExecutor().setYRot(request.yRot());
        container.getExecutor().playAnimationSynchronized(animation, 0.0F);
    }
}
