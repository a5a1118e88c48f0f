/*
 * Defines a client config spec with one boolean per effek under an effeks section, plus a
 * name-to-switch map for isEnabled. A new switch must be both defined and added to SWITCHES.
 */
package com.welrelio.invincible_dmc.client.effeks;

import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client switches for the mod's effeks, one per effek name.
 */
public final class EffekConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue STORM;

    /** Keyed by the name callers pass to isEnabled. */
    private static final Map<String, ForgeConfigSpec.BooleanValue> SWITCHES;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.comment("Effekseer effects played through AAA Particles").push("effeks");
        STORM = builder.comment("Play the storm effect.").define("storm", true);
        builder.pop();
        SPEC = builder.build();
        SWITCHES = Map.of("storm", STORM);
    }

    private EffekConfig() {
    }

    /**
     * A name without a switch cannot be turned off, so it counts as enabled.
     */
    public static boolean isEnabled(String effek) {
        ForgeConfigSpec.BooleanValue value = SWITCHES.get(effek);
        // isEnabled("storm") returns the storm switch; any other name returns true without reading
        // config.
        return value == null || value.get();
    }
}
