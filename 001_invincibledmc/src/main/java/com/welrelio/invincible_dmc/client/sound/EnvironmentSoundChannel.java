package com.welrelio.invincible_dmc.client.sound;

/**
 * Implementations decide how the gain and the immediate flag are applied.
 */
public interface EnvironmentSoundChannel {
    void invincibleDmc$setEnvironmentGain(float gain, boolean immediate);
}
