/* Stand-in for Minecraft's WeighedSoundEvents: the sounds of one event, picked by weight. */
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final ResourceLocation location;
    private final String subtitle;
    /**
     * Holds plain Sounds only, while Minecraft's entries can also be other events, picked through
     * recursively.
     */
    private final List<Sound> sounds = new ArrayList<>();

    public WeighedSoundEvents(ResourceLocation location, String subtitle) {
        this.location = location;
        this.subtitle = subtitle;
    }

    /** addSound */
    public void m_120451_(Sound sound) {
        sounds.add(sound);
    }

    /** getSound: a weighted random pick, or the empty sound when there is none */
    public Sound getSound(RandomSource random) {
        int total = sounds.stream().mapToInt(Sound::m_7789_).sum();
        if (total <= 0) return SoundManager.f_120344_;
        int pick = random.m_188503_(total);
        for (Sound sound : sounds) {
            pick -= sound.m_7789_();
            if (pick < 0) return sound;
        }
        return SoundManager.f_120344_;
    }
}
