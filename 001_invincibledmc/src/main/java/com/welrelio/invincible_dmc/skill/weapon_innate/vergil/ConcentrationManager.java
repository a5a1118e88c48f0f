/*
 * Keeps one integer concentration tier per skill container in a static, synchronized map;
 * containers never given a tier read as 0.
 */
package com.welrelio.invincible_dmc.skill.weapon_innate.vergil;

import java.util.Map;
import java.util.WeakHashMap;

import yesman.epicfight.skill.SkillContainer;

/**
 * Vergil's concentration tier (0 = none) per weapon innate skill container.
 */
public final class ConcentrationManager {
    /**
     * Weak keys let a container's tier go away together with the container.
     */
    private static final Map<SkillContainer, Integer> TIERS = new WeakHashMap<>();

    private ConcentrationManager() {
    }

    public static synchronized int getConcentrationTier(SkillContainer container) {
        // Returns 0 for a container that has not been set.
        return TIERS.getOrDefault(container, 0);
    }

    public static synchronized void setConcentrationTier(SkillContainer container, int tier) {
        TIERS.put(container, tier);
    }
}
