/* Stand-in for Minecraft's EffectInstance: a post-pass program; a mod's one reads shaders/program/<name>.json and keeps its
   uniforms by name (the game's own, like blit, are built in); nothing is compiled. */
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class EffectInstance implements AutoCloseable {
    private static final AbstractUniform DUMMY = new AbstractUniform();
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public EffectInstance(ResourceManager resources, String name) throws IOException {
        ResourceLocation id = new ResourceLocation(name);
        // Game programs keep no uniforms here, so lookups give the dummy; Minecraft loads their
        // JSON too.
        if (id.m_135827_().equals("minecraft")) return;
        JsonObject json;
        try (InputStream in = resources.m_215593_(new ResourceLocation(id.m_135827_(), "shaders/program/" + id.m_135815_() + ".json")).m_215507_()) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        ResourceLocation fragment = new ResourceLocation(json.get("fragment").getAsString());
        // Only the fragment source is opened; Minecraft also loads the vertex source and links
        // both.
        resources.m_215593_(new ResourceLocation(fragment.m_135827_(), "shaders/program/" + fragment.m_135815_() + ".fsh")).m_215507_().close();
        for (JsonElement uniform : json.getAsJsonArray("uniforms")) {
            String uniformName = uniform.getAsJsonObject().get("name").getAsString();
            uniforms.put(uniformName, new Uniform(uniformName));
        }
    }

    /** safeGetUniform */
    public AbstractUniform m_108960_(String name) {
        Uniform uniform = uniforms.get(name);
        return uniform != null ? uniform : DUMMY;
    }

    @Override
    public void close() {
        uniforms.clear();
    }
}
