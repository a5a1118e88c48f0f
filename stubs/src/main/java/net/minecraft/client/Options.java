/* Stand-in for Minecraft's Options: the GUI-hidden flag and the per-source sound volumes. */
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.sounds.SoundSource;

public class Options {
    /** hideGui */
    public boolean f_92062_;
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    /** getSoundSourceVolume */
    public float m_92147_(SoundSource source) {
        return volumes.getOrDefault(source, 1F);
    }

    public void setSoundSourceVolume(SoundSource source, float volume) {
        volumes.put(source, volume);
    }
}
