package com.welrelio.invincible_dmc.api.weapon;

/** The arsenal weapons; the network id is the wire form in weapon and combo packets. */
public enum DmcWeaponType {
    YAMATO(0);

    private final int networkId;

    DmcWeaponType(int networkId) {
        this.networkId = networkId;
    }

    public int networkId() {
        return this.networkId;
    }
}
