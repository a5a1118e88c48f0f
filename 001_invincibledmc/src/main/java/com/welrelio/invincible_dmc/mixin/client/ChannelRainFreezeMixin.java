/*
 * Adds an environment gain and an environment pause to sound channels through
 * EnvironmentSoundChannel. The setVolume hook records the volume each caller asks for and applies
 * the gain to it. setEnvironmentGain stores the new state and reapplies the recorded volume. The
 * play and unpause hooks keep a channel silent for as long as the pause flag is set.
 */
package com.welrelio.invincible_dmc.mixin.client;

import com.welrelio.invincible_dmc.client.sound.EnvironmentSoundChannel;
import com.mojang.blaze3d.audio.Channel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Scales a channel's volume by an environment gain and keeps it paused while the environment pause is set.
 */
@Mixin(Channel.class)
public abstract class ChannelRainFreezeMixin implements EnvironmentSoundChannel {
    @Shadow public abstract void m_83666_(float volume);
    @Shadow public abstract void m_83677_();
    @Shadow public abstract void m_83678_();

    /**
     * Defaults to full volume, so a gain set before any volume call scales 1.0.
     */
    @Unique private float invincibleDmc$baseVolume = 1.0F;
    @Unique private float invincibleDmc$environmentGain = 1.0F;
    @Unique private boolean invincibleDmc$environmentPaused;

    @ModifyVariable(method = "setVolume", at = @At("HEAD"), argsOnly = true)
    private float invincibleDmc$scaleEnvironmentVolume(float volume) {
        // Because the unscaled volume is kept, gains do not compound. For example, a base of 0.8
        // with a gain of 0.5 plays at 0.4, and a later gain of 1.0 brings it back to 0.8.
        invincibleDmc$baseVolume = volume;
        return volume * invincibleDmc$environmentGain;
    }

    @Override
    public void invincibleDmc$setEnvironmentGain(float gain, boolean paused) {
        // The fields change before m_83666_, m_83677_ or m_83678_ run, so the hooks in this class
        // already see the new gain and pause flag. m_83678_ only runs when the flag was set before
        // and is now cleared, which leaves channels paused for other reasons alone.
        boolean wasPaused = invincibleDmc$environmentPaused;
        invincibleDmc$environmentGain = gain;
        invincibleDmc$environmentPaused = paused;
        m_83666_(invincibleDmc$baseVolume);
        if (paused) {
            m_83677_();
        } else if (wasPaused) {
            m_83678_();
        }
    }

    @Inject(method = "play", at = @At("RETURN"))
    private void invincibleDmc$pauseLateEnvironmentPlayback(CallbackInfo callback) {
        if (invincibleDmc$environmentPaused) {
            m_83677_();
        }
    }

    @Inject(method = "unpause", at = @At("HEAD"), cancellable = true)
    private void invincibleDmc$keepEnvironmentPaused(CallbackInfo callback) {
        if (invincibleDmc$environmentPaused) {
            callback.cancel();
        }
    }
}
