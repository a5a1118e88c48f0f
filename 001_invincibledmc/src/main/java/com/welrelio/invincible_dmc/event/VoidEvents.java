/*
 * Holds the dimension key for the mod's void level, under the mod namespace with the path void.
 */
package com.welrelio.invincible_dmc.event;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The mod's void dimension; portal travel to VOID lands at (0.5, 1, 0.5) on its floor. */
public final class VoidEvents {
    /**
     * A level key, so it names a dimension and does not create one.
     */
    public static final ResourceKey<Level> VOID_KEY = ResourceKey.m_135785_(Registries.f_256858_, InvincibleMod_DMC.rl("void"));

    private VoidEvents() {}
}
