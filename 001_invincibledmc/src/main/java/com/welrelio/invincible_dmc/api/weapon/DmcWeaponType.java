/*
 * Arsenal weapon kinds, each with a fixed network id for packets.
 */
package com.welrelio.invincible_dmc.api.weapon;

import javax.annotation.Nullable;

/** The arsenal weapons; the network id is the wire form in weapon and combo packets. */
public enum DmcWeaponType {
    YAMATO(0),
    BEOWULF(1);

    /**
     * Ids are explicit rather than ordinals, so reordering the constants keeps the wire values.
     */
    private final int networkId;

    DmcWeaponType(int networkId) {
        this.networkId = networkId;
    }

    public int networkId() {
        return this.networkId;
    }

    /** The weapon with this network id; null for an unknown id. */
    @Nullable
    public static DmcWeaponType byNetworkId(int networkId) {
        // Example: 1 gives BEOWULF and 2 gives null, so callers must handle the null.
        for (DmcWeaponType weapon : values()) {
            if (weapon.networkId == networkId) return weapon;
        }
        return null;
    }
}
