/* Stand-in for Minecraft's Sound: one sounds.json entry (file, volume, pitch, weight, streaming). */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.SampledFloat;

public class Sound {
    private final ResourceLocation location;
    private final SampledFloat volume;
    private final SampledFloat pitch;
    private final int weight;
    private final Type type;
    private final boolean stream;
    private final int attenuationDistance;

    /**
     * The preload argument is dropped in this stub, while Minecraft's Sound keeps it for
     * shouldPreload.
     */
    public Sound(String location, SampledFloat volume, SampledFloat pitch, int weight, Type type, boolean stream,
                 boolean preload, int attenuationDistance) {
        this.location = new ResourceLocation(location);
        this.volume = volume;
        this.pitch = pitch;
        this.weight = weight;
        this.type = type;
        this.stream = stream;
        this.attenuationDistance = attenuationDistance;
    }

    /** getLocation */
    public ResourceLocation m_119787_() {
        return location;
    }

    /** getPath: the .ogg file under sounds/ */
    public ResourceLocation m_119790_() {
        return new ResourceLocation(location.m_135827_(), "sounds/" + location.m_135815_() + ".ogg");
    }

    /** getVolume */
    public SampledFloat m_235146_() {
        return volume;
    }

    /** getPitch */
    public SampledFloat m_235147_() {
        return pitch;
    }

    /** getWeight */
    public int m_7789_() {
        return weight;
    }

    /** getType */
    public Type m_119795_() {
        return type;
    }

    public boolean shouldStream() {
        return stream;
    }

    /** getAttenuationDistance */
    public int m_119798_() {
        return attenuationDistance;
    }

    public enum Type {
        FILE, SOUND_EVENT
    }
}
