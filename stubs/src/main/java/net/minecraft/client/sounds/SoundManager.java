/* Stand-in for Minecraft's SoundManager (with its sound engine): loads sounds.json on reload, plays a sound on its own
   Channel after Forge's PlaySoundEvent, ticks tickable sounds, sets channel volumes and streams the channels each tick. */
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.audio.Channel;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.util.valueproviders.ConstantFloat;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundManager extends SimplePreparableReloadListener<Map<ResourceLocation, WeighedSoundEvents>> {
    /** EMPTY_SOUND */
    public static final Sound f_120344_ = new Sound("minecraft:empty", ConstantFloat.m_146458_(1F), ConstantFloat.m_146458_(1F), 1,
            Sound.Type.FILE, false, false, 16);
    private final Options options;
    private final SoundBufferLibrary buffers;
    private final Map<SoundInstance, Channel> channels = new LinkedHashMap<>();
    private final List<SoundInstance> played = new CopyOnWriteArrayList<>();
    private Map<ResourceLocation, WeighedSoundEvents> registry = Map.of();
    private int nextSource = 1;

    public SoundManager(ResourceManager resources, Options options) {
        this.options = options;
        this.buffers = new SoundBufferLibrary(resources);
    }

    @Override
    protected Map<ResourceLocation, WeighedSoundEvents> m_5944_(ResourceManager resources, ProfilerFiller profiler) {
        Map<ResourceLocation, WeighedSoundEvents> loaded = new HashMap<>();
        for (String namespace : resources.m_7187_()) {
            ResourceLocation file = new ResourceLocation(namespace, "sounds.json");
            if (resources.m_213713_(file).isEmpty()) continue;
            // Reads only the top sounds.json of each namespace and ignores "replace", while
            // Minecraft merges the files of every resource pack layer.
            try (Reader reader = new InputStreamReader(resources.m_215595_(file), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                    JsonObject event = entry.getValue().getAsJsonObject();
                    ResourceLocation id = new ResourceLocation(namespace, entry.getKey());
                    WeighedSoundEvents events = new WeighedSoundEvents(id, event.has("subtitle") ? event.get("subtitle").getAsString() : null);
                    for (JsonElement element : event.getAsJsonArray("sounds")) {
                        JsonObject sound = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
                        String name = element.isJsonObject() ? sound.get("name").getAsString() : element.getAsString();
                        // An "event" entry is only tagged SOUND_EVENT in this stub and is never
                        // resolved, while Minecraft picks a sound from the event it names.
                        events.m_120451_(new Sound(name.contains(":") ? name : namespace + ":" + name,
                                ConstantFloat.m_146458_(number(sound, "volume", 1F)), ConstantFloat.m_146458_(number(sound, "pitch", 1F)),
                                (int) number(sound, "weight", 1F), "event".equals(text(sound, "type")) ? Sound.Type.SOUND_EVENT : Sound.Type.FILE,
                                sound.has("stream") && sound.get("stream").getAsBoolean(), sound.has("preload") && sound.get("preload").getAsBoolean(),
                                (int) number(sound, "attenuation_distance", 16F)));
                    }
                    loaded.put(id, events);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return loaded;
    }

    private static float number(JsonObject object, String key, float fallback) {
        return object.has(key) ? object.get(key).getAsFloat() : fallback;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : null;
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, WeighedSoundEvents> loaded, ResourceManager resources, ProfilerFiller profiler) {
        registry = loaded;
    }

    /** getSoundEvent */
    public WeighedSoundEvents m_120384_(ResourceLocation location) {
        return registry.get(location);
    }

    /** play */
    public void m_120367_(SoundInstance instance) {
        PlaySoundEvent event = new PlaySoundEvent(instance);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance sound = event.getSound();
        if (sound == null || sound.m_6775_(this) == null || sound.getSound() == f_120344_
                || volume(sound) <= 0F && !sound.m_7784_()) return;
        // Each sound gets a new channel with no limit on their number, and only the volume is set;
        // Minecraft takes channels from a bounded pool, plays unstreamed sounds from a complete
        // static buffer and also sets pitch, position and attenuation.
        Channel channel = new Channel(nextSource++);
        boolean looping = sound.isLooping();
        channel.attachBufferStream((sound.getSound().shouldStream()
                ? sound.getStream(buffers, sound.getSound(), looping)
                : buffers.m_120204_(sound.getSound().m_119790_(), looping)).join());
        channel.m_83666_(volume(sound));
        channel.play();
        channels.put(sound, channel);
        played.add(sound);
    }

    /** stop */
    public void m_120399_(SoundInstance instance) {
        // Removes and destroys the channel at once, so isActive is false right away; Minecraft
        // stops the channel and frees it on a later tick.
        Channel channel = channels.remove(instance);
        if (channel != null) channel.destroy();
    }

    /** isActive */
    public boolean m_120403_(SoundInstance instance) {
        return channels.containsKey(instance);
    }

    /** One client tick: tickable sounds tick and set their volume; channels stream; finished ones are released. */
    public void tick(boolean paused) {
        // Streams are not fed while paused in this stub, while Minecraft's engine skips only the
        // sound ticks and still updates channel streams.
        if (paused) return;
        for (Map.Entry<SoundInstance, Channel> entry : List.copyOf(channels.entrySet())) {
            SoundInstance sound = entry.getKey();
            Channel channel = entry.getValue();
            if (sound instanceof AbstractTickableSoundInstance tickable) {
                if (!tickable.m_7801_()) tickable.m_7788_();
                if (tickable.m_7801_()) {
                    m_120399_(sound);
                    continue;
                }
                channel.m_83666_(volume(sound));
            }
            channel.updateStream();
            if (!channel.playing()) m_120399_(sound);
        }
    }

    private float volume(SoundInstance sound) {
        float source = sound.m_8070_() == SoundSource.MASTER ? 1F : options.m_92147_(sound.m_8070_());
        return Math.max(0F, Math.min(1F, sound.getVolume() * source));
    }

    /** Every sound that started playing, in order. */
    public List<SoundInstance> played() {
        return played;
    }

    /** The channel a playing sound is on, or null. */
    public Channel channel(SoundInstance instance) {
        return channels.get(instance);
    }
}
