/*
 * Builds a client config spec with two boolean switches under an aaa_particles section, both on by
 * default. isEnabled can be called before Forge loads the spec.
 */
package com.welrelio.invincible_dmc.client.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Performance switches for the AAA Particles / Vix compat mixins.
 */
public final class AAAPPerformanceClientConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue REUSE_BLOOM_RENDER_STATE;
    public static final ForgeConfigSpec.BooleanValue DEDUPLICATE_NATIVE_LAYER_WRITES;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // push and pop group both keys under aaa_particles, so the file stores them as
        // aaa_particles.reuse_bloom_render_state and
        // aaa_particles.deduplicate_native_layer_writes.
        builder.comment("AAA Particles and Vix rendering optimisations").push("aaa_particles");
        REUSE_BLOOM_RENDER_STATE = builder
                .comment("Capture the bloom render state once per draw scope and reuse it.")
                .define("reuse_bloom_render_state", true);
        DEDUPLICATE_NATIVE_LAYER_WRITES = builder
                .comment("Skip a native SetLayer call when the handle already has that layer in the current draw.")
                .define("deduplicate_native_layer_writes", true);
        builder.pop();
        SPEC = builder.build();
    }

    private AAAPPerformanceClientConfig() {
    }

    /**
     * Mixins and field initialisers may ask before Forge loads this spec; until then the default
     * answers.
     */
    public static boolean isEnabled(ForgeConfigSpec.BooleanValue option) {
        // Until the spec is loaded, both switches answer true, their defaults.
        return SPEC.isLoaded() ? option.get() : option.getDefault();
    }
}
