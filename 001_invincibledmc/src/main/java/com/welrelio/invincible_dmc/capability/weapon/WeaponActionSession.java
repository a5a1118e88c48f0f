/*
 * Holds the state of one weapon action. The identity fields are fixed at construction, while the
 * stage, action step, claimed inputs, switch-facet locks and an optional crazy-combo handoff
 * change as the action runs. Stage changes go through transitionTo, which also moves a revision
 * counter, so a reader can notice a new transition even when the stage value repeats. Claims and
 * locks are EnumSets toggled by boolean setters, so a repeated add or a remove of an absent member
 * changes nothing.
 */
package com.welrelio.invincible_dmc.capability.weapon;

import com.welrelio.invincible_dmc.api.skill.crazycombo.CrazyComboHandoff;
import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;

import java.util.EnumSet;

import javax.annotation.Nullable;

/**
 * One running weapon action (a crazy combo, a Judgement Cut): which weapon owns it, the combo node
 * and key that started it, and its stage.
 */
public final class WeaponActionSession {
    private final long sessionId;
    private final DmcWeaponType ownerWeapon;
    private final WeaponActionType actionType;
    private final int sourceNodeId;
    private final int inputKeyIndex;
    private final int startTick;
    /**
     * Counts from 1. advanceActionStep overwrites it with whatever step the caller passes.
     */
    private int actionStep = 1;
    private WeaponActionStage stage;
    /**
     * Starts at 0. Each transitionTo call adds one, including a transition to the stage already
     * held: LOOP to LOOP moves the revision from 1 to 2.
     */
    private int stageRevision;
    private final EnumSet<WeaponActionInput> claimedInputs = EnumSet.noneOf(WeaponActionInput.class);
    private final EnumSet<WeaponSwitchFacet> switchLocks = EnumSet.noneOf(WeaponSwitchFacet.class);
    /**
     * Null until setComboHandoff stores a request; passing null clears it again.
     */
    @Nullable private CrazyComboHandoff.Request comboHandoff;

    public WeaponActionSession(long sessionId, DmcWeaponType ownerWeapon, WeaponActionType actionType, int sourceNodeId,
                               int inputKeyIndex, int startTick, WeaponActionStage stage) {
        this.sessionId = sessionId;
        this.ownerWeapon = ownerWeapon;
        this.actionType = actionType;
        this.sourceNodeId = sourceNodeId;
        this.inputKeyIndex = inputKeyIndex;
        this.startTick = startTick;
        this.stage = stage;
    }

    public long sessionId() { return this.sessionId; }
    public DmcWeaponType ownerWeapon() { return this.ownerWeapon; }
    public WeaponActionType actionType() { return this.actionType; }
    public int sourceNodeId() { return this.sourceNodeId; }
    /** The combo key (0..3) that started the action. */
    public int inputKeyIndex() { return this.inputKeyIndex; }
    public int actionStep() { return this.actionStep; }
    public WeaponActionStage stage() { return this.stage; }
    /** Rises with every stage transition. */
    public int stageRevision() { return this.stageRevision; }
    @Nullable public CrazyComboHandoff.Request comboHandoff() { return this.comboHandoff; }

    /**
     * Any stage is accepted as the next one, and the revision rises by exactly one per call.
     */
    public void transitionTo(WeaponActionStage next) {
        this.stage = next;
        this.stageRevision++;
    }

    public void advanceActionStep(int step) {
        this.actionStep = step;
    }

    /**
     * Both fields must match, so a Yamato JUDGEMENT_CUT session does not belong to (YAMATO,
     * CRAZY_COMBO).
     */
    public boolean belongsTo(DmcWeaponType weapon, WeaponActionType type) {
        return this.ownerWeapon == weapon && this.actionType == type;
    }

    /** A claimed input drives this action instead of starting anything else. */
    public boolean claimsInput(WeaponActionInput input) {
        return this.claimedInputs.contains(input);
    }

    public void setInputClaimed(WeaponActionInput input, boolean claimed) {
        // Claiming twice, or releasing an input that was never claimed, leaves the set unchanged.
        if (claimed) this.claimedInputs.add(input); else this.claimedInputs.remove(input);
    }

    /** A locked facet of a weapon switch waits until this action's chain ends. */
    public boolean locksSwitchFacet(WeaponSwitchFacet facet) {
        return this.switchLocks.contains(facet);
    }

    public void setSwitchLocked(WeaponSwitchFacet facet, boolean locked) {
        if (locked) this.switchLocks.add(facet); else this.switchLocks.remove(facet);
    }

    public void setComboHandoff(@Nullable CrazyComboHandoff.Request request) {
        this.comboHandoff = request;
    }

    @Override
    public String toString() {
        // Omits the stage revision, source node, key index and handoff.
        return "WeaponActionSession{id=" + this.sessionId + ", owner=" + this.ownerWeapon + ", type=" + this.actionType
                + ", stage=" + this.stage + ", step=" + this.actionStep + ", claims=" + this.claimedInputs
                + ", locks=" + this.switchLocks + "}";
    }
}
