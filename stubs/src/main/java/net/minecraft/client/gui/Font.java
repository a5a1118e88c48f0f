/* Stand-in for Minecraft's Font: measures text with the glyph advances of the component's font definition
   (assets/<ns>/font/<name>.json, "space" providers); nothing is rasterised. */
package net.minecraft.client.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class Font {
    private final ResourceManager resources;
    private final Map<ResourceLocation, Map<Integer, Float>> advances = new HashMap<>();

    public Font(ResourceManager resources) {
        this.resources = resources;
    }

    /** width */
    public int m_92852_(FormattedText text) {
        ResourceLocation font = text instanceof Component component ? component.m_7383_().getFont() : null;
        Map<Integer, Float> glyphs = font == null ? Map.of() : advances.computeIfAbsent(font, this::load);
        // Only advances from space providers count, so every other glyph measures 0 wide, as does
        // all text whose style gives no font, and bold adds nothing, unlike Minecraft.
        return (int) Math.ceil(text.getString().codePoints().mapToDouble(c -> glyphs.getOrDefault(c, 0F)).sum());
    }

    private Map<Integer, Float> load(ResourceLocation font) {
        Map<Integer, Float> glyphs = new HashMap<>();
        ResourceLocation file = new ResourceLocation(font.m_135827_(), "font/" + font.m_135815_() + ".json");
        if (resources.m_213713_(file).isEmpty()) return glyphs;
        try (Reader reader = new InputStreamReader(resources.m_215595_(file), StandardCharsets.UTF_8)) {
            for (JsonElement provider : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("providers")) {
                JsonObject object = provider.getAsJsonObject();
                if ("space".equals(object.get("type").getAsString())) {
                    object.getAsJsonObject("advances").entrySet().forEach(e ->
                            glyphs.putIfAbsent(e.getKey().codePointAt(0), e.getValue().getAsFloat()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return glyphs;
    }
}
