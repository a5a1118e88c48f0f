/* Stand-in for Minecraft's PostChain: reads shaders/post/<name>.json for its named targets (sized like the screen target);
   passes are added in code; processing runs nothing on a GPU. */
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    private final ResourceManager resources;
    private final Map<String, RenderTarget> targets = new HashMap<>();
    private final List<PostPass> passes = new ArrayList<>();

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screen, ResourceLocation name) throws IOException {
        this.resources = resources;
        try (InputStream in = resources.m_215593_(name).m_215507_()) {
            // Each target must be a plain name and gets the screen's size; Minecraft also accepts
            // objects with their own width and height, and reads the passes.
            for (JsonElement target : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("targets")) {
                targets.put(target.getAsString(), new TextureTarget(screen.f_83915_, screen.f_83916_, true, false));
            }
        }
    }

    /** getTempTarget */
    public RenderTarget m_110036_(String name) {
        return targets.get(name);
    }

    /** addPass */
    public PostPass m_110042_(String program, RenderTarget in, RenderTarget out) throws IOException {
        PostPass pass = new PostPass(resources, program, in, out);
        passes.add(pass);
        return pass;
    }

    /** resize */
    public void m_110025_(int width, int height) {
        targets.values().forEach(target -> target.m_83941_(width, height, false));
    }

    /** process */
    public void m_110023_(float partialTick) {
    }

    @Override
    public void close() {
        passes.forEach(PostPass::close);
        targets.values().forEach(RenderTarget::m_83930_);
    }
}
