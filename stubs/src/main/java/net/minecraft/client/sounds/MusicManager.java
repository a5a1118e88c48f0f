/* Stand-in for Minecraft's MusicManager: the vanilla background music now playing. */
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class MusicManager {
    private final SoundManager soundManager;
    private SoundInstance currentMusic;

    public MusicManager(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    /**
     * Takes a ready SoundInstance, while Minecraft's startPlaying takes a Music and builds the
     * instance itself.
     */
    public void startPlaying(SoundInstance music) {
        currentMusic = music;
        soundManager.m_120367_(music);
    }

    /** stopPlaying */
    public void m_120186_() {
        if (currentMusic != null) {
            soundManager.m_120399_(currentMusic);
            currentMusic = null;
        }
    }

    public SoundInstance currentMusic() {
        return currentMusic;
    }
}
