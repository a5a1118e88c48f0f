/*
 * Parses style_announcer.json with Gson into voice, then rank, then variant arrays. Any other
 * shape or out-of-range value makes it throw IOException, which the loader turns into disabled
 * announcements.
 */
package com.welrelio.invincible_dmc.client.sound.style;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

public record StyleAnnouncerDefinition(
    Map<String, Map<String, StyleAnnouncerDefinition.Variant[]>> voices
) {
    public record Variant(
        String event,
        int frames,
        int bytes,
        String sha256
    ) {
    }

    public static StyleAnnouncerDefinition read(Reader reader) throws IOException {
        Map<String, Map<String, Variant[]>> voices = new Gson().fromJson(reader,
            new TypeToken<Map<String, Map<String, Variant[]>>>() { }.getType());
        // Because exactly three voices are required and all three names must be present below, no
        // extra voice key can remain. The seven ranks are checked the same way.
        if (voices == null || voices.size() != 3) {
            throw new IOException("Invalid announcer voices");
        }
        for (String voice : new String[]{"original", "nico", "dante"}) {
            Map<String, Variant[]> ranks = voices.get(voice);
            if (ranks == null || ranks.size() != 7) {
                throw new IOException("Invalid announcer ranks");
            }
            for (String rank : new String[]{"d", "c", "b", "a", "s", "ss", "sss"}) {
                Variant[] variants = ranks.get(rank);
                // Each rank needs one to eight variants.
                if (variants == null || variants.length == 0 || variants.length > 8) {
                    throw new IOException("Invalid announcer variants");
                }
                for (Variant variant : variants) {
                    // For voice nico and rank ss, the event must look like
                    // style_announcer.nico.ss_03. Frames must run from 1 to 720000, bytes from 1
                    // to 4 MiB, and the hash must be 64 lowercase hex digits.
                    if (variant == null || variant.event() == null
                        || !variant.event().matches("style_announcer\\." + voice + "\\." + rank + "_[0-9]{2}")
                        || variant.frames() <= 0 || variant.frames() > 12_000 * 60
                        || variant.bytes() <= 0 || variant.bytes() > 4 * 1024 * 1024
                        || variant.sha256() == null || !variant.sha256().matches("[0-9a-f]{64}")) {
                        throw new IOException("Invalid announcer audio");
                    }
                }
            }
        }
        return new StyleAnnouncerDefinition(Map.copyOf(voices));
    }
}
