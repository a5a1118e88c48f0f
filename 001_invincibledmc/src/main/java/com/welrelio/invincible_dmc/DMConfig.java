/*
 * Declares the mod's common options on one shared builder and freezes them into SPEC, which the
 * mod constructor registers as the common config file. Each option is a static handle, and its
 * value comes from the loaded file rather than from the default given here.
 */
package com.welrelio.invincible_dmc;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Common options: the style rank switches (read on the server thread), the combo input buffer and
 * long-press threshold, and the portal cinematic bars.
 */
public final class DMConfig {
    /**
     * Every define below goes into this builder. The dotted keys group the options into style,
     * combo and portal sections of the file.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.BooleanValue STYLE_ENABLED =
            BUILDER.define("style.enabled", true);
    public static final ForgeConfigSpec.BooleanValue STYLE_CREATIVE =
            BUILDER.define("style.creative", false);
    public static final ForgeConfigSpec.BooleanValue STYLE_TRAINING_DUMMIES =
            BUILDER.define("style.training_dummies", true);
    public static final ForgeConfigSpec.BooleanValue STYLE_PVP =
            BUILDER.define("style.pvp", false);
    public static final ForgeConfigSpec.BooleanValue STYLE_PASSIVE_TARGETS =
            BUILDER.define("style.passive_targets", false);
    /**
     * The spec accepts 20..6000 ticks and defaults to 200.
     */
    public static final ForgeConfigSpec.IntValue STYLE_COMBAT_TIMEOUT =
            BUILDER.defineInRange("style.combat_timeout_ticks", 200, 20, 6000);
    /**
     * 0 is within range, so a buffer of zero ticks is a valid setting. The same holds for the
     * long-press threshold below.
     */
    public static final ForgeConfigSpec.IntValue INPUT_BUFFER_DURATION_TICKS =
            BUILDER.defineInRange("combo.input_buffer_duration_ticks", 10, 0, 40);
    public static final ForgeConfigSpec.IntValue LONG_PRESS_THRESHOLD =
            BUILDER.defineInRange("combo.long_press_threshold_ticks", 8, 0, 40);
    public static final ForgeConfigSpec.BooleanValue CINEMATIC_BARS_ENABLED =
            BUILDER.define("portal.cinematic_bars", true);

    /**
     * Static fields initialise in order, so every option must be defined above this build call.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private DMConfig() { }
}
