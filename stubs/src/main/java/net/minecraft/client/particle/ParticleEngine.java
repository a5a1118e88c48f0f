/* Stand-in for Minecraft's ParticleEngine: the live particles (ticked each client tick) and the providers with their sprite
   sets, loaded from assets/<ns>/particles/<name>.json; sprites sit side by side in one 1024-slot atlas row. */
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.registries.RegisterEvent;

public class ParticleEngine {
    private static final int ATLAS_SLOTS = 1024;
    private final ResourceManager resources;
    private final List<Particle> particles = new ArrayList<>();
    private final Map<ResourceLocation, ParticleProvider<?>> providers = new HashMap<>();
    private int atlasSlot;

    public ParticleEngine(ResourceManager resources) {
        this.resources = resources;
    }

    /** add */
    public void m_107344_(Particle particle) {
        particles.add(particle);
    }

    /** tick */
    public void m_107388_() {
        for (Particle particle : List.copyOf(particles)) {
            particle.m_5989_();
        }
        particles.removeIf(particle -> !particle.m_107276_());
    }

    /** The live particles. */
    public List<Particle> particles() {
        return particles;
    }

    /** register(type, sprite registration): loads the type's particle description and hands its sprite set to the factory. */
    public <T> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        // Reads the description now, so the type must already be registered; Minecraft defers that
        // to the resource reload.
        ResourceLocation id = RegisterEvent.registered(Registries.f_256890_).entrySet().stream()
                .filter(entry -> entry.getValue() == type).map(Map.Entry::getKey).findFirst()
                .orElseThrow(() -> new IllegalStateException("Unregistered particle type " + type));
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (InputStream in = resources.m_215593_(new ResourceLocation(id.getNamespace(), "particles/" + id.getPath() + ".json")).m_215507_()) {
            for (JsonElement texture : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("textures")) {
                ResourceLocation name = new ResourceLocation(texture.getAsString());
                // The texture is opened only to prove it exists; Minecraft loads the image into
                // its particle atlas.
                resources.m_215593_(new ResourceLocation(name.getNamespace(), "textures/particle/" + name.getPath() + ".png")).m_215507_().close();
                int slot = atlasSlot++;
                // Each sprite gets a fixed-width strip in load order, not a region stitched to the
                // image's size.
                sprites.add(new TextureAtlasSprite(name, (float) slot / ATLAS_SLOTS, (float) (slot + 1) / ATLAS_SLOTS, 0.0F, 1.0F));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load particle " + id, e);
        }
        providers.put(id, registration.m_107419_((age, lifetime) -> sprites.get(age * (sprites.size() - 1) / lifetime)));
    }

    public interface SpriteParticleRegistration<T> {
        /** create */
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }
}
