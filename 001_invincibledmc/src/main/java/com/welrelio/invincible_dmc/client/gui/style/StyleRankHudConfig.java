/*
 * Declares the style-rank HUD client options in one Forge config spec: visibility, screen anchor
 * as fractions of the screen, manual scale, automatic sizing by a share of the screen, and whether
 * points are shown.
 */
package com.welrelio.invincible_dmc.client.gui.style;

import net.minecraftforge.common.ForgeConfigSpec;

public final class StyleRankHudConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.BooleanValue ENABLED =
            BUILDER.define("hud.enabled", true);
    public static final ForgeConfigSpec.DoubleValue POS_X =
            BUILDER.defineInRange("hud.horizontal_fraction", 0.96D, 0.0D, 1.0D);
    public static final ForgeConfigSpec.DoubleValue POS_Y =
            BUILDER.defineInRange("hud.vertical_fraction", 0.22D, 0.0D, 1.0D);
    public static final ForgeConfigSpec.DoubleValue SCALE =
            BUILDER.defineInRange("hud.scale", 1.0D, 0.4D, 3.0D);
    public static final ForgeConfigSpec.BooleanValue AUTO_SCALE =
            BUILDER.define("hud.auto_scale", true);
    /**
     * Used only when auto_scale is on; it is the share of the screen's shortest side the panel
     * width takes.
     */
    public static final ForgeConfigSpec.DoubleValue SCREEN_FRACTION =
            BUILDER.defineInRange("hud.screen_fraction", 0.27D, 0.12D, 0.60D);
    public static final ForgeConfigSpec.BooleanValue SHOW_POINTS =
            BUILDER.define("hud.show_points", false);

    /**
     * Static fields initialise in order, so every define above has run on BUILDER before the spec
     * is built.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private StyleRankHudConfig() { }
}
