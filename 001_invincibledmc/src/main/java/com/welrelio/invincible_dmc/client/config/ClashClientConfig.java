/*
 * Builds the client Forge config spec once in a static initializer. A "clash" section holds the
 * player's slow-motion and camera preferences, and an "accounts" section holds the active account
 * and the saved per-account profiles. settings() bundles the server-relevant values into one
 * ClashSettings.
 */
package com.welrelio.invincible_dmc.client.config;

import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ClashSettings;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ClashClientConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.IntValue DURATION;
    public static final ForgeConfigSpec.IntValue HOLD;
    public static final ForgeConfigSpec.IntValue RADIUS;
    public static final ForgeConfigSpec.IntValue DELAY;
    public static final ForgeConfigSpec.DoubleValue MIN_SPEED;
    public static final ForgeConfigSpec.IntValue COOLDOWN;
    public static final ForgeConfigSpec.BooleanValue CAMERA_ENABLED;
    public static final ForgeConfigSpec.DoubleValue ZOOM;
    public static final ForgeConfigSpec.IntValue ZOOM_IN;
    public static final ForgeConfigSpec.IntValue ZOOM_HOLD;
    public static final ForgeConfigSpec.ConfigValue<String> ACTIVE_PLAYER;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> PROFILES;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment("Personal clash feedback. Time values use ticks (20 ticks = 1 second).",
                "Server validates these preferences and snapshots them when this player parries.")
         .push("clash");
        ENABLED = b.define("enabled", true);
        // 4 to 40 ticks is 0.2 to 2 seconds.
        DURATION = b.defineInRange("duration_ticks", 16, 4, 40);
        RADIUS = b.comment("Spherical radius at parry time. Other players are excluded.")
                  .defineInRange("radius", 16, 1, 32);
        DELAY = b.comment("Delay before slow motion and camera start; 0-10 ticks = 0-0.5 seconds.")
                 .defineInRange("delay_ticks", 2, 0, 10);
        HOLD = b.comment("Clamped below duration when applied.").defineInRange("hold_ticks", 3, 1, 20);
        MIN_SPEED = b.defineInRange("minimum_speed", 0.12D, 0.05D, 1.0D);
        COOLDOWN = b.comment("Effective cooldown is at least duration + 4 ticks.")
                    .defineInRange("cooldown_ticks", 20, 8, 100);
        CAMERA_ENABLED = b.define("camera_enabled", true);
        // This 0 to 0.4 range and its 0.16 default match the clamp in ClashProfile's constructor.
        ZOOM = b.defineInRange("zoom_strength", 0.16D, 0.0D, 0.4D);
        ZOOM_IN = b.defineInRange("zoom_in_ticks", 1, 1, 10);
        ZOOM_HOLD = b.defineInRange("zoom_hold_ticks", 1, 0, 10);
        // pop closes the "clash" section before "accounts" opens, so the two sections stay
        // separate in the file.
        b.pop().push("accounts");
        ACTIVE_PLAYER = b.comment("Account owning the editable clash section. Managed automatically.")
                .define("active_player", "");
        PROFILES = b.comment("Saved account profiles. Managed automatically; do not copy between accounts.")
                .defineListAllowEmpty("profiles", List.of(), entry -> entry instanceof String text && text.length() <= 2048);
        b.pop();
        SPEC = b.build();
    }

    public static ClashSettings settings() {
        // The argument order (enabled, duration, hold, speed, cooldown, radius, delay) follows the
        // ClashSettings constructor, not the order of the definitions.
        return new ClashSettings(ENABLED.get(), DURATION.get(), HOLD.get(),
                MIN_SPEED.get().floatValue(), COOLDOWN.get(), RADIUS.get(), DELAY.get());
    }

    private ClashClientConfig() {
    }
}
