package com.welrelio.invincible_dmc.client.sound;

/**
 * Implementations decide how the gain and the paused flag are applied.
 */
public interface EnvironmentSoundChannel {
    void invincibleDmc$setEnvironmentGain(float gain, boolean paused);
}
