/*
 * Immutable preferences of one account, clamped into range on construction. encode writes them as
 * twelve pipe-separated fields; decode reads twelve fields, or ten with the default radius and
 * delay, and returns null for anything else.
 */
package com.welrelio.invincible_dmc.client.config;

import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ClashSettings;

import java.util.Objects;
import java.util.UUID;

public record ClashProfile(UUID playerId, ClashSettings settings, boolean cameraEnabled,
                           double zoom, int zoomIn, int zoomHold) {
    public ClashProfile {
        Objects.requireNonNull(playerId);
        Objects.requireNonNull(settings);
        // A non-finite zoom becomes 0.16; otherwise it is clamped, so 0.9 becomes 0.4.
        zoom = Double.isFinite(zoom) ? Math.max(0.0D, Math.min(0.4D, zoom)) : 0.16D;
        // These bounds match the zoom_in_ticks and zoom_hold_ticks ranges in the config.
        zoomIn = Math.max(1, Math.min(10, zoomIn));
        zoomHold = Math.max(0, Math.min(10, zoomHold));
    }

    public static ClashProfile defaults(UUID playerId) {
        return new ClashProfile(playerId, ClashSettings.DEFAULT, true, 0.16D, 1, 1);
    }

    public String encode() {
        // Radius and delay come last, so the ten-field form decode accepts is the same layout
        // without them.
        return playerId + "|" + settings.enabled() + "|" + settings.durationTicks() + "|"
                + settings.holdTicks() + "|" + settings.minimumSpeed() + "|" + settings.cooldownTicks()
                + "|" + cameraEnabled + "|" + zoom + "|" + zoomIn + "|" + zoomHold
                + "|" + settings.radius() + "|" + settings.delayTicks();
    }

    /** Returns null for malformed entries; 10-field entries get the default radius and delay. */
    public static ClashProfile decode(String text) {
        // The -1 limit keeps trailing empty fields, so a value ending in "|" gives 13 fields and
        // is rejected.
        String[] values = text.split("\\|", -1);
        if (values.length != 10 && values.length != 12) return null;
        try {
            // Boolean.parseBoolean returns false for any text but "true", so this check rejects
            // misspelled booleans.
            if ((!values[1].equals("true") && !values[1].equals("false"))
                    || (!values[6].equals("true") && !values[6].equals("false"))) return null;
            return new ClashProfile(UUID.fromString(values[0]),
                    new ClashSettings(Boolean.parseBoolean(values[1]), Integer.parseInt(values[2]),
                            Integer.parseInt(values[3]), Float.parseFloat(values[4]), Integer.parseInt(values[5]),
                            values.length == 12 ? Integer.parseInt(values[10]) : 16,
                            values.length == 12 ? Integer.parseInt(values[11]) : 2),
                    Boolean.parseBoolean(values[6]), Double.parseDouble(values[7]),
                    Integer.parseInt(values[8]), Integer.parseInt(values[9]));
        } catch (IllegalArgumentException exception) {
            // NumberFormatException and UUID parse errors are both IllegalArgumentException, so
            // any bad number or id yields null.
            return null;
        }
    }
}
