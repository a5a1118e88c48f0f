/*
 * Server-side handoff that lets a crazy-combo action in its LOOP or FINISH stage queue the next
 * combo-key attack and fire it once the finish animation reaches an attack window. queue validates
 * the session and stores a Request on it. tick, given the skill container, checks the stored
 * request again on every call and discards it once stale. When isWindowOpen and the skill allow
 * it, tick executes the basic attack with the stored direction data. All three share validSource
 * and keep their state on the player's WeaponActionSession.
 */
package com.welrelio.invincible_dmc.api.skill.crazycombo;

import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.api.skill.ComboType;
import com.welrelio.invincible_dmc.api.skill.ICrazyComboNode;
import com.welrelio.invincible_dmc.capability.DMCPlayer;
import com.welrelio.invincible_dmc.capability.DMCPlayerCapabilityProvider;
import com.welrelio.invincible_dmc.capability.weapon.DmcWeaponManager;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionSession;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionStage;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionType;
import com.welrelio.invincible_dmc.client.input.DirectionTracker;
import com.welrelio.invincible_dmc.client.input.PlayerInputState;
import com.welrelio.invincible_dmc.conditions.ComboInterruptWindowCondition;
import com.welrelio.invincible_dmc.skill.weapon_innate.ComboBasicAttack;
import com.welrelio.invincible_dmc.utils.DMCAnimationUtils;

import java.util.List;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class CrazyComboHandoff {
    /**
     * held records whether the combo key was down when queued, while expiresTick and heldStartTick
     * are f_19797_ values that tick compares against to invalidate the request.
     */
    public record Request(boolean held, int directionMask, List<DirectionTracker.DirectionEvent> directions,
                          long inputTick, int expiresTick, int heldStartTick) {
        public Request {
            directions = List.copyOf(directions);
        }
    }

    private CrazyComboHandoff() {
    }

    /**
     * Returns false and stores nothing unless the session is a valid source, matches sessionId and
     * sourceStep, and is in LOOP or FINISH; it also returns true when an existing request is kept
     * unchanged.
     */
    public static boolean queue(ServerPlayerPatch executor, long sessionId, int sourceStep, boolean held, int directionMask,
                                List<DirectionTracker.DirectionEvent> directions, long inputTick) {
        DMCPlayer data = DMCPlayerCapabilityProvider.get(executor.getOriginal());
        WeaponActionSession session = data.getActionSession();
        if (!validSource(executor, data, session) || session.sessionId() != sessionId || session.actionStep() != sourceStep
                || session.stage() != WeaponActionStage.LOOP && session.stage() != WeaponActionStage.FINISH) {
            return false;
        }
        // The session's key index 0 to 3 is offset from COMBO_KEY_BIT to address its combo key in
        // the remote input state.
        int inputKey = PlayerInputState.COMBO_KEY_BIT + session.inputKeyIndex();
        int actualHeldTicks = PlayerInputState.getRemoteHeldTicks(executor.getOriginal(), inputKey);
        // A held request is refused when the server sees zero held ticks for that key.
        if (held && actualHeldTicks == 0) {
            return false;
        }
        Request existing = session.comboHandoff();
        // Only the first request is kept, except that a released press replaces a held one; a
        // later held press, or a second released press, is ignored.
        if (existing == null || (!held && existing.held())) {
            // expiresTick is 40 past the current f_19797_, and heldStartTick dates back by the
            // held duration: at 200 with 5 held ticks it is 196.
            session.setComboHandoff(new Request(held, directionMask, directions, inputTick,
                    executor.getOriginal().f_19797_ + 40, executor.getOriginal().f_19797_ - actualHeldTicks + 1));
        }
        return true;
    }

    /** Shared source ownership check used by handoff queuing, the window check and ticking. */
    private static boolean validSource(ServerPlayerPatch executor, DMCPlayer data, WeaponActionSession session) {
        // Rejects a missing session, a non-crazy-combo or terminal one, a step of 0 or less, or a
        // key index outside 0 to 3. It also rejects a player failing m_6084_, a stunned one, or
        // one whose active weapon is not the session's owner weapon.
        if (session == null || session.actionType() != WeaponActionType.CRAZY_COMBO || session.stage().isTerminal()
                || session.actionStep() <= 0 || session.inputKeyIndex() < 0 || session.inputKeyIndex() > 3
                || !executor.getOriginal().m_6084_() || executor.isStunned()
                || !DmcWeaponManager.isActiveWeapon(executor.getOriginal(), session.ownerWeapon())) {
            return false;
        }
        ComboNode current = data.getCurrentLogicNode();
        // The current logic node must be the session's source crazy-combo node and also the active
        // one, with hold-finish followup enabled and combo reset off.
        if (!(current instanceof ICrazyComboNode ccNode) || current.getId() != session.sourceNodeId()
                || !ccNode.isCcHoldFinishFollowupEnabled() || ccNode.isCcResetCombo()
                || data.getActiveCrazyComboNode() != current) {
            return false;
        }
        return true;
    }

    public static boolean isWindowOpen(ServerPlayerPatch executor) {
        DMCPlayer data = DMCPlayerCapabilityProvider.get(executor.getOriginal());
        WeaponActionSession session = data.getActionSession();
        // The casts depend on validSource having already confirmed that the current logic node is
        // an ICrazyComboNode.
        if (!validSource(executor, data, session) || session.stage() != WeaponActionStage.FINISH
                || ((ICrazyComboNode) data.getCurrentLogicNode()).getCcFinish() == null) {
            return false;
        }
        var finish = ((ICrazyComboNode) data.getCurrentLogicNode()).getCcFinish();
        // The window is open only while the finish node is the current data node and its animation
        // is the one really playing, and the entity can basic attack or the combo interrupt window
        // holds.
        return data.getCurrentDataNode() == finish && finish.getAnimationAccessor() != null
                && DMCAnimationUtils.sameAnimation(DMCAnimationUtils.getRealAnimation(executor),
                finish.getAnimationAccessor().get())
                && (executor.getEntityState().canBasicAttack() || ComboInterruptWindowCondition.check(executor));
    }

    public static void tick(SkillContainer holder) {
        if (!(holder.getExecutor() instanceof ServerPlayerPatch executor)
                || !(holder.getSkill() instanceof ComboBasicAttack skill)) {
            return;
        }
        DMCPlayer data = DMCPlayerCapabilityProvider.get(executor.getOriginal());
        WeaponActionSession session = data.getActionSession();
        if (session == null || session.comboHandoff() == null) {
            return;
        }
        Request request = session.comboHandoff();
        int inputKey = PlayerInputState.COMBO_KEY_BIT + session.inputKeyIndex();
        // A held request stays valid only while the key is down and its computed press start still
        // equals heldStartTick, so releasing and pressing again gives a new start and drops it;
        // any request lapses after expiresTick.
        boolean handoffStillValid = validSource(executor, data, session)
                && executor.getOriginal().f_19797_ <= request.expiresTick()
                && (!request.held() || PlayerInputState.isRemoteDown(executor.getOriginal(), inputKey)
                && executor.getOriginal().f_19797_ - PlayerInputState.getRemoteHeldTicks(executor.getOriginal(), inputKey) + 1 == request.heldStartTick());
        if (!handoffStillValid) {
            session.setComboHandoff(null);
            return;
        }
        // A valid request stays on the session until the window opens and the skill can run.
        if (!isWindowOpen(executor) || !skill.canExecute(holder) || !skill.isExecutableState(executor)) {
            return;
        }
        // Indices outside 0 to 3 map to null, and then nothing is executed.
        ComboType tokenType = switch (session.inputKeyIndex()) {
            case 0 -> ComboNode.ComboTypes.KEY_1;
            case 1 -> ComboNode.ComboTypes.KEY_2;
            case 2 -> ComboNode.ComboTypes.KEY_3;
            case 3 -> ComboNode.ComboTypes.KEY_4;
            default -> null;
        };
        if (tokenType == null) {
            return;
        }
        // Hold ticks passed to the attack are at least 1, so a released key with 0 held ticks
        // still counts as 1.
        int fallbackHoldTicks = Math.max(1, PlayerInputState.getRemoteHeldTicks(executor.getOriginal(), inputKey));
        skill.executeOnServer(holder, tokenType, fallbackHoldTicks, 0L, false,
                request.directionMask(), request.directions(), request.inputTick());
        // If execution replaced the session or moved the current logic node off the source node,
        // the request is cleared; otherwise it stays on the session.
        if (data.getActionSession() != session
                || data.getCurrentLogicNode() == null || data.getCurrentLogicNode().getId() != session.sourceNodeId()) {
            session.setComboHandoff(null);
        }
    }
}
