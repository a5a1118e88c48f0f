package com.welrelio.invincible_dmc.capability.weapon;

import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerStateProvider;

import net.minecraft.world.entity.player.Player;

/** Static entry point to a player's weapon state. */
public final class DmcWeaponManager {
    private DmcWeaponManager() {}

    public static DmcWeaponType getActiveWeapon(Player player) {
        return YamatoPlayerStateProvider.get(player).getActiveWeapon();
    }

    public static boolean isActiveWeapon(Player player, DmcWeaponType weapon) {
        return getActiveWeapon(player) == weapon;
    }
}
