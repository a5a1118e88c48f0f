/*
 * Tests the freeze of environment sounds. EnvironmentSoundEnvelope turns a frozen or unfrozen
 * flag, given each tick, into a gain and a pause decision, and ChannelRainFreezeMixin applies
 * these to an audio channel. FrozenChannel stands in for a channel with the mixin applied: it
 * calls the mixin's private hooks by reflection around plain Channel calls. This lets volume
 * scaling, the held-back unpause and the re-pause of a late start be checked without Mixin.
 */
package com.welrelio.invincible_dmc.client.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.audio.Channel;
import com.welrelio.invincible_dmc.mixin.client.ChannelRainFreezeMixin;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class EnvironmentSoundTest {
    /** A Channel with ChannelRainFreezeMixin woven in by hand: its hooks run where Mixin would place them. */
    private static final class FrozenChannel extends ChannelRainFreezeMixin {
        final Channel channel = new Channel(1);

        /**
         * Looks up a hook by name and single parameter type on the mixin class, opens it and
         * invokes it on this object. A renamed or re-typed hook turns into an
         * IllegalStateException that fails the test.
         */
        private Object hook(String name, Class<?> type, Object argument) {
            try {
                Method method = ChannelRainFreezeMixin.class.getDeclaredMethod(name, type);
                method.setAccessible(true);
                return method.invoke(this, argument);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void m_83666_(float volume) {
            // The volume passes through the scaling hook first, so the channel only ever stores
            // the scaled value.
            channel.m_83666_((float) hook("invincibleDmc$scaleEnvironmentVolume", float.class, volume));
        }

        @Override
        public void m_83677_() {
            channel.m_83677_();
        }

        @Override
        public void m_83678_() {
            // The callback is cancellable; when the hook cancels it while frozen, the real unpause
            // is skipped and the channel stays paused.
            CallbackInfo callback = new CallbackInfo("unpause", true);
            hook("invincibleDmc$keepEnvironmentPaused", CallbackInfo.class, callback);
            if (!callback.isCancelled()) channel.m_83678_();
        }

        void play() {
            channel.play();
            // The hook runs after the real play, so it can pause a channel that started while
            // sounds are frozen.
            hook("invincibleDmc$pauseLateEnvironmentPlayback", CallbackInfo.class, new CallbackInfo("play", false));
        }
    }

    @Test
    void theFreezeFadesOutPausesAndFadesBackIn() {
        EnvironmentSoundEnvelope envelope = new EnvironmentSoundEnvelope();
        FrozenChannel rain = new FrozenChannel();
        // With no freeze under way, the 0.8 volume reaches the channel unchanged.
        rain.m_83666_(0.8F);
        rain.play();
        assertEquals(0.8F, rain.channel.volume());

        float[] fadeOut = new float[5];
        for (int tick = 0; tick < 5; tick++) {
            // Each frozen tick pushes the envelope's new gain and pause flag into the channel, as
            // the game would.
            envelope.tick(true);
            rain.invincibleDmc$setEnvironmentGain(envelope.gain(), envelope.shouldPause());
            fadeOut[tick] = rain.channel.volume();
        }
        // The fade falls strictly, is still audible on the fourth tick and silent on the fifth,
        // and only then does the channel pause.
        assertTrue(fadeOut[0] < 0.8F && fadeOut[1] < fadeOut[0] && fadeOut[3] > 0F);
        assertEquals(0F, fadeOut[4]);
        assertTrue(envelope.shouldPause());
        assertTrue(rain.channel.paused());
        rain.m_83678_();
        assertTrue(rain.channel.paused(), "unpause is held back while frozen");
        rain.play();
        assertTrue(rain.channel.paused(), "a late start is paused again");

        // The first unfrozen tick lifts the pause at once, while the gain is still low.
        envelope.tick(false);
        rain.invincibleDmc$setEnvironmentGain(envelope.gain(), envelope.shouldPause());
        assertFalse(rain.channel.paused());
        assertTrue(envelope.active());
        // Eleven more ticks, twelve in all, bring the volume back to the full 0.8 and end the
        // envelope.
        for (int tick = 1; tick < 12; tick++) {
            envelope.tick(false);
            rain.invincibleDmc$setEnvironmentGain(envelope.gain(), envelope.shouldPause());
        }
        assertEquals(0.8F, rain.channel.volume());
        assertFalse(envelope.active());
    }

    @Test
    void envelopeRules() {
        EnvironmentSoundEnvelope envelope = new EnvironmentSoundEnvelope();
        envelope.tick(true);
        envelope.tick(true);
        float midway = envelope.gain();
        // Reversing midway starts the fade-in from the current gain, without a jump.
        envelope.tick(false);
        // The gain sits strictly between the midway value and 1, so the reversal neither jumps to
        // 1 nor falls further.
        assertTrue(envelope.gain() > midway && envelope.gain() < 1F);
        assertFalse(envelope.shouldPause());
        // After reset the gain is 1 and nothing is active, and an unfrozen tick from rest leaves
        // it at 1.
        envelope.reset();
        assertEquals(1F, envelope.gain());
        assertFalse(envelope.active());
        envelope.tick(false);
        assertEquals(1F, envelope.gain());
    }
}
