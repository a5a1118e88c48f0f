package com.welrelio.invincible_dmc.capability.weapon;

import com.welrelio.invincible_dmc.api.skill.crazycombo.CrazyComboHandoff;
import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;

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
    private int actionStep = 1;
    private WeaponActionStage stage;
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
    @Nullable public CrazyComboHandoff.Request comboHandoff() { return this.comboHandoff; }

    public void transitionTo(WeaponActionStage next) {
        this.stage = next;
    }

    public void setComboHandoff(@Nullable CrazyComboHandoff.Request request) {
        this.comboHandoff = request;
    }
}
