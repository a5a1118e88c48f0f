/*
 * Converts sets of separately committed switch parts to and from an int bit mask. The bit is the
 * ordinal, so reordering the constants changes the wire form.
 */
package com.welrelio.invincible_dmc.capability.weapon;

import java.util.EnumSet;
import java.util.Set;

/**
 * The parts of a weapon switch that commit separately: the selected weapon (and its combo tree),
 * the weapon drawn in hand, and the living-motion animations.
 */
public enum WeaponSwitchFacet {
    SELECTION, PRESENTATION, LIVING_MOTION;

    /** One bit per facet, by ordinal: the wire form in SPWeaponState. */
    public static int toMask(Set<WeaponSwitchFacet> facets) {
        int mask = 0;
        for (WeaponSwitchFacet facet : facets) {
            // SELECTION is bit 0, PRESENTATION bit 1 and LIVING_MOTION bit 2, so {SELECTION,
            // LIVING_MOTION} gives 1|4 = 5.
            mask |= 1 << facet.ordinal();
        }
        return mask;
    }

    public static EnumSet<WeaponSwitchFacet> fromMask(int mask) {
        EnumSet<WeaponSwitchFacet> facets = EnumSet.noneOf(WeaponSwitchFacet.class);
        for (WeaponSwitchFacet facet : values()) {
            // Bits above the three facets are ignored, so mask 13 decodes the same as 5.
            if ((mask & 1 << facet.ordinal()) != 0) {
                facets.add(facet);
            }
        }
        return facets;
    }
}
