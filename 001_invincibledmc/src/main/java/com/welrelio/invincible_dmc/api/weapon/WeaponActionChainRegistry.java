/*
 * Static map from animation id to its chain. register creates one Chain and points every given
 * animation at it, marking only the last as terminal; each query looks up the link and reads the
 * chain's weapon, action type, terminal flag or locks. The map is concurrent, so lookups may run
 * while registrations happen on another thread.
 */
package com.welrelio.invincible_dmc.api.weapon;

import com.welrelio.invincible_dmc.capability.weapon.WeaponActionSession;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionType;
import com.welrelio.invincible_dmc.capability.weapon.WeaponSwitchFacet;

import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Weapon action chains: the animations of one multi-animation action (a crazy combo's loop and
 * finish), the weapon and action they belong to, the animation that ends the chain, and the weapon
 * switch facets that wait while the chain plays.
 */
public final class WeaponActionChainRegistry {
    /**
     * One record per register call, shared by that call's Links. Chains are compared by reference,
     * so two calls with equal arguments still make different chains.
     */
    private record Chain(DmcWeaponType weapon, WeaponActionType actionType, EnumSet<WeaponSwitchFacet> switchLocks) {}

    private record Link(Chain chain, boolean terminal) {}

    private static final Map<ResourceLocation, Link> LINKS = new ConcurrentHashMap<>();

    private WeaponActionChainRegistry() {}

    /** Registers a chain's animations in play order; the last one ends the chain. */
    public static void register(DmcWeaponType weapon, WeaponActionType actionType, EnumSet<WeaponSwitchFacet> switchLocks,
                                ResourceLocation... animations) {
        // Copies the caller's set so later changes to it do not alter the stored locks.
        Chain chain = new Chain(weapon, actionType, EnumSet.copyOf(switchLocks));
        for (int i = 0; i < animations.length; i++) {
            // Example: animations L, L2, F get terminal flags false, false, true. A single
            // animation ends its own chain, and re-registering an id replaces its old link.
            LINKS.put(animations[i], new Link(chain, i == animations.length - 1));
        }
    }

    public static boolean isRegistered(ResourceLocation animation) {
        return LINKS.containsKey(animation);
    }

    public static boolean belongsToSameChain(ResourceLocation first, ResourceLocation second) {
        Link a = LINKS.get(first);
        Link b = LINKS.get(second);
        // An unregistered id belongs to no chain, not even alongside itself.
        return a != null && b != null && a.chain() == b.chain();
    }

    public static boolean matches(ResourceLocation animation, DmcWeaponType weapon, WeaponActionType actionType) {
        Link link = LINKS.get(animation);
        return link != null && link.chain().weapon() == weapon && link.chain().actionType() == actionType;
    }

    /** The animation belongs to a chain of the session's weapon and action. */
    public static boolean matchesSession(ResourceLocation animation, WeaponActionSession session) {
        Link link = LINKS.get(animation);
        return link != null && session.belongsTo(link.chain().weapon(), link.chain().actionType());
    }

    /** Whether the animation ends its chain; the session does not change where a chain ends. */
    public static boolean isTerminal(ResourceLocation animation, @Nullable WeaponActionSession session) {
        Link link = LINKS.get(animation);
        // The session argument is not read.
        return link != null && link.terminal();
    }

    /** The facets the animation's chain holds back; a fresh set, empty for an unregistered animation. */
    public static EnumSet<WeaponSwitchFacet> getSwitchLocks(ResourceLocation animation, @Nullable WeaponActionSession session) {
        Link link = LINKS.get(animation);
        return link == null ? EnumSet.noneOf(WeaponSwitchFacet.class) : EnumSet.copyOf(link.chain().switchLocks());
    }
}
