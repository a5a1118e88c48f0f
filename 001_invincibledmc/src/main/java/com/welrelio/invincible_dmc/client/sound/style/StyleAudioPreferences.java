/*
 * Holds one player's chosen style track and announcer voice, and stores lists of them as
 * "uuid|track|voice" strings. Decoding quietly rejects malformed entries. forPlayer looks up one
 * player's choice with fallback defaults, and withPlayer rebuilds the list with that player's
 * entry replaced.
 */
package com.welrelio.invincible_dmc.client.sound.style;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public record StyleAudioPreferences(
    UUID playerId,
    String track,
    String voice
) {
    public static final List<String> TRACKS = List.of("bury_the_light", "lets_just_see", "devil_trigger");
    public static final List<String> VOICES = List.of("original", "nico", "dante");

    /**
     * An invalid track or voice throws IllegalArgumentException, which decode catches to reject
     * the entry.
     */
    public StyleAudioPreferences {
        Objects.requireNonNull(playerId);
        if (!TRACKS.contains(track) || !VOICES.contains(voice)) {
            throw new IllegalArgumentException("Invalid personal style audio selection");
        }
    }

    public String encode() {
        return playerId + "|" + track + "|" + voice;
    }

    public static boolean isValidEntry(Object value) {
        return decode(value) != null;
    }

    private static StyleAudioPreferences decode(Object value) {
        if (!(value instanceof String encoded)) {
            return null;
        }
        // The -1 limit keeps trailing empty parts, so "id|track|" has three parts and fails on the
        // empty voice.
        String[] parts = encoded.split("\\|", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            UUID id = UUID.fromString(parts[0]);
            // Rejects shorthand forms that UUID.fromString accepts but that do not print back the
            // same.
            if (!id.toString().equalsIgnoreCase(parts[0])) {
                return null;
            }
            // An entry whose voice is morrison is read as dante.
            String voice = "morrison".equals(parts[2]) ? "dante" : parts[2];
            return new StyleAudioPreferences(id, parts[1], voice);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static StyleAudioPreferences forPlayer(
        List<? extends String> values,
        UUID playerId,
        String defaultTrack,
        String defaultVoice
    ) {
        // Invalid defaults throw here and are not caught. Among matching entries, the last one in
        // the list wins.
        StyleAudioPreferences selected = new StyleAudioPreferences(
            playerId,
            defaultTrack,
            "morrison".equals(defaultVoice) ? "dante" : defaultVoice
        );
        for (String value : values) {
            StyleAudioPreferences candidate = decode(value);
            if (candidate != null && candidate.playerId().equals(playerId)) {
                selected = candidate;
            }
        }
        return selected;
    }

    public static List<String> withPlayer(List<? extends String> values, StyleAudioPreferences replacement) {
        // Invalid entries are dropped. A repeated player keeps its first position but its last
        // value, and the replacement takes its player's place or goes last. The result comes from
        // Stream.toList, so it is unmodifiable.
        LinkedHashMap<UUID, StyleAudioPreferences> entries = new LinkedHashMap<>();
        for (String value : values) {
            StyleAudioPreferences candidate = decode(value);
            if (candidate != null) {
                entries.put(candidate.playerId(), candidate);
            }
        }
        entries.put(replacement.playerId(), replacement);
        return entries.values().stream().map(StyleAudioPreferences::encode).toList();
    }
}
