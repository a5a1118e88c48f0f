/* Stand-in for Minecraft's SoundInstance: a sound to play, resolved against the sound registry. */
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    /** createUnseededRandom */
    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    /** getLocation */
    ResourceLocation m_7904_();

    /** resolve: picks the Sound from the registry */
    WeighedSoundEvents m_6775_(SoundManager manager);

    Sound getSound();

    /** getSource */
    SoundSource m_8070_();

    boolean isLooping();

    float getVolume();

    /** canStartSilent */
    default boolean m_7784_() {
        return false;
    }

    /** Forge: the stream a streamed sound plays from */
    default CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        return soundBuffers.m_120204_(sound.m_119790_(), looping);
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
