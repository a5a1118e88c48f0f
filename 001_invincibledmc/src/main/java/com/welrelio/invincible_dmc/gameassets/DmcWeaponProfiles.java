/*
 * Maps each weapon type to a Profile whose supplier yields the root of that weapon's combo tree;
 * get returns null for a null type or a type with no entry, which the class comment ties to not
 * being switchable to.
 */
package com.welrelio.invincible_dmc.gameassets;

import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;
import com.welrelio.invincible_dmc.skill.weapon_combo.Yamato;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

/**
 * What each arsenal weapon brings when selected: its combo tree. A weapon without a profile cannot
 * be switched to.
 */
public final class DmcWeaponProfiles {
    /**
     * The root is supplied lazily because Yamato.ROOT is only assigned when the animation builder
     * runs, after this map exists; reading it eagerly here would capture null.
     */
    public record Profile(Supplier<ComboNode> comboRoot) {}

    /** The Beowulf has no moves yet: its tree is a bare root. */
    private static final ComboNode BEOWULF_ROOT = new ComboNode(0, null);

    /**
     * Map.of rejects a duplicate key at class load, and the EnumMap copy then looks weapons up by
     * enum.
     */
    private static final Map<DmcWeaponType, Profile> PROFILES = new EnumMap<>(Map.of(
            DmcWeaponType.YAMATO, new Profile(() -> Yamato.ROOT),
            DmcWeaponType.BEOWULF, new Profile(() -> BEOWULF_ROOT)));

    private DmcWeaponProfiles() {}

    @Nullable
    public static Profile get(@Nullable DmcWeaponType weapon) {
        return weapon == null ? null : PROFILES.get(weapon);
    }
}
