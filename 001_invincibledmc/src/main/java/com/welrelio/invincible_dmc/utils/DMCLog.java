/*
 * Sends every message of the mod through one slf4j logger, putting the subsystem's category in
 * front of the message pattern.
 */
package com.welrelio.invincible_dmc.utils;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * The mod's log, one "[category]" prefix per subsystem; messages use slf4j "{}" patterns.
 */
public final class DMCLog {
    private static final Logger LOGGER = LogUtils.getLogger();

    public enum Category {
        COMBO_ENGINE, COMBO_SERVER, STUN, WEAPON_INPUT, WEAPON_SWITCH, WEAPON_SYNC
    }

    private DMCLog() { }

    public static void info(Category category, String pattern, Object... args) {
        // The prefix joins the pattern itself, so the "{}" slots still bind args. For example,
        // COMBO_SERVER turns "[ComboExecute] ..." into "[COMBO_SERVER] [ComboExecute] ...".
        LOGGER.info("[" + category + "] " + pattern, args);
    }

    public static void warn(Category category, String pattern, Object... args) {
        LOGGER.warn("[" + category + "] " + pattern, args);
    }

    public static void debug(Category category, String pattern, Object... args) {
        LOGGER.debug("[" + category + "] " + pattern, args);
    }
}
