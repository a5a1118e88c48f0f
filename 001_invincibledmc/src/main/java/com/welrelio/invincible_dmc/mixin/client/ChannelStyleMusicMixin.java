/*
 * Drives the style-music spectrum from sound-channel events, but only when the channel's stream is
 * a StyleMusicStream; every other channel passes through unchanged. Each update receives the
 * shadowed int f_83642_, the spectrum and a System.nanoTime timestamp taken after the vanilla call
 * returns.
 */
package com.welrelio.invincible_dmc.mixin.client;

import com.welrelio.invincible_dmc.client.sound.style.StyleMusicPlayback;
import com.welrelio.invincible_dmc.client.sound.style.StyleMusicStream;
import com.mojang.blaze3d.audio.Channel;

import net.minecraft.client.sounds.AudioStream;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Updates the style-music spectrum after play, pause, resume, volume changes, stream updates and
 * processed-buffer removal, and closes it when the channel stops.
 */
@Mixin(Channel.class)
public abstract class ChannelStyleMusicMixin {
    @Shadow @Final private int f_83642_;
    @Shadow private AudioStream f_83645_;

    @Inject(method = "removeProcessedBuffers", at = @At("RETURN"))
    private void invincibleDmc$retireMusicBuffers(CallbackInfoReturnable<Integer> callback) {
        if (f_83645_ instanceof StyleMusicStream music) {
            music.spectrum().retireBuffers(callback.getReturnValue());
        }
    }

    @Inject(method = {"play", "pause", "unpause", "setVolume"}, at = @At("RETURN"))
    private void invincibleDmc$sampleMusicPlayback(CallbackInfo callback) {
        if (f_83645_ instanceof StyleMusicStream music) {
            StyleMusicPlayback.update(f_83642_, music.spectrum(), false, System.nanoTime());
        }
    }

    @Inject(method = "updateStream", at = @At("RETURN"))
    private void invincibleDmc$recoverMusicUnderrun(CallbackInfo callback) {
        if (f_83645_ instanceof StyleMusicStream music) {
            StyleMusicPlayback.update(f_83642_, music.spectrum(), true, System.nanoTime());
        }
    }

    /**
     * Runs at HEAD, before the vanilla body, so the spectrum is closed while f_83645_ still refers
     * to the music stream.
     */
    @Inject(method = {"stop", "destroy"}, at = @At("HEAD"))
    private void invincibleDmc$stopMusicSpectrum(CallbackInfo callback) {
        if (f_83645_ instanceof StyleMusicStream music) {
            music.spectrum().close();
        }
    }
}
