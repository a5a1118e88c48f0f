package com.welrelio.invincible_dmc.capability.yamato;

import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;

/**
 * Per-player weapon selection: the active weapon and a sequence that rises with every new
 * selection, so combo commands from before a selection can be told apart.
 */
public final class YamatoPlayerState {
    private DmcWeaponType activeWeapon = DmcWeaponType.YAMATO;
    private int weaponSelectionSequence;

    public DmcWeaponType getActiveWeapon() {
        return this.activeWeapon;
    }

    public void setActiveWeapon(DmcWeaponType weapon) {
        this.activeWeapon = weapon;
    }

    public int getWeaponSelectionSequence() {
        return this.weaponSelectionSequence;
    }

    public void setWeaponSelectionSequence(int sequence) {
        this.weaponSelectionSequence = sequence;
    }
}
