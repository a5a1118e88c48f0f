/* Stand-in for Minecraft's Language: en_us strings read from each loaded namespace's assets/<ns>/lang/en_us.json. */
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The instance is fixed here; in Minecraft, Language.inject can replace it, so getInstance may
 * return a different object after a resource reload.
 */
public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> strings = new ConcurrentHashMap<>();

    /** getInstance */
    public static Language m_128107_() {
        return INSTANCE;
    }

    /** Reads assets/<namespace>/lang/en_us.json from the classpath, as the resource manager does for each pack. */
    public static void loadNamespace(String namespace) {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) {
                return;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(e -> INSTANCE.strings.put(e.getKey(), e.getValue().getAsString()));
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable lang file of " + namespace, e);
        }
    }

    /** getOrDefault */
    public String m_6834_(String key) {
        return strings.getOrDefault(key, key);
    }
}
