/* Stand-in for Minecraft's ShaderInstance: a named shader program; a mod's one reads shaders/core/<name>.json and its programs through the resource provider and
   keeps its uniforms by name; nothing is compiled. */
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
    private static final AbstractUniform DUMMY = new AbstractUniform();
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final String name;

    /** One of the game's built-in core shaders. */
    public ShaderInstance(String name) {
        // Built-in shaders keep no uniforms, so lookups miss; Minecraft loads theirs from the
        // game's JSON.
        this.name = name;
    }

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name.toString();
        JsonObject json;
        try (InputStream in = provider.m_215593_(core(name.getNamespace(), name.getPath() + ".json")).m_215507_()) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String program : new String[] {"vertex", "fragment"}) {
            ResourceLocation source = new ResourceLocation(json.get(program).getAsString());
            // Sources are only opened to check they exist; Minecraft compiles and links them.
            provider.m_215593_(core(source.getNamespace(), source.getPath() + (program.equals("vertex") ? ".vsh" : ".fsh"))).m_215507_().close();
        }
        for (JsonElement uniform : json.getAsJsonArray("uniforms")) {
            String uniformName = uniform.getAsJsonObject().get("name").getAsString();
            // Only the name is kept; Minecraft also reads each uniform's type, count and default
            // values.
            uniforms.put(uniformName, new Uniform(uniformName));
        }
    }

    private static ResourceLocation core(String namespace, String file) {
        return new ResourceLocation(namespace, "shaders/core/" + file);
    }

    /** getUniform: null when the json declares none of that name */
    public Uniform m_173348_(String name) {
        return uniforms.get(name);
    }

    /** safeGetUniform */
    public AbstractUniform m_173356_(String name) {
        Uniform uniform = uniforms.get(name);
        return uniform != null ? uniform : DUMMY;
    }

    /** apply */
    public void m_173363_() {
    }

    /** clear */
    public void m_173362_() {
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public void close() {
        uniforms.clear();
    }
}
