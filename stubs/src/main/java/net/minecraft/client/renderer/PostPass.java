/* Stand-in for Minecraft's PostPass: one program of a post chain, from an input target to an output target, with extra samplers. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntSupplier;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostPass implements AutoCloseable {
    private final EffectInstance effect;
    public final RenderTarget inTarget, outTarget;
    private final Map<String, IntSupplier> auxAssets = new LinkedHashMap<>();

    public PostPass(ResourceManager resources, String name, RenderTarget inTarget, RenderTarget outTarget) throws IOException {
        this.effect = new EffectInstance(resources, name);
        this.inTarget = inTarget;
        this.outTarget = outTarget;
    }

    /** addAuxAsset */
    public void m_110069_(String name, IntSupplier texture, int width, int height) {
        // Width and height are dropped; Minecraft keeps them to fill the sampler's size uniform.
        auxAssets.put(name, texture);
    }

    /** getEffect */
    public EffectInstance m_110074_() {
        return effect;
    }

    @Override
    public void close() {
        effect.close();
    }
}
