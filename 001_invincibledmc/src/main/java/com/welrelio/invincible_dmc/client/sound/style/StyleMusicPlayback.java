/*
 * Polls an OpenAL source and reports its sample offset, playing state, effective gain and output
 * latency to a StyleMusicSpectrum. A closed spectrum gets no report.
 */
package com.welrelio.invincible_dmc.client.sound.style;

import java.nio.LongBuffer;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.openal.SOFTSourceLatency;
import org.lwjgl.system.MemoryStack;

public final class StyleMusicPlayback {
    private StyleMusicPlayback() {
    }

    public static void update(int source, StyleMusicSpectrum spectrum, boolean recover, long nanos) {
        if (spectrum.isClosed()) {
            return;
        }
        int state = AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE);
        // When recover is set, a stopped source that still has buffers queued is played again and
        // its state is read afresh.
        if (recover && state == AL10.AL_STOPPED
                && AL10.alGetSourcei(source, AL10.AL_BUFFERS_QUEUED) > 0) {
            AL10.alSourcePlay(source);
            state = AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE);
        }
        int offset;
        long latencyNanos = 0L;
        // With AL_SOFT_source_latency, the offset and the device latency come from a single query
        // and so match each other. Without it, latency is reported as 0.
        if (AL.getCapabilities().AL_SOFT_source_latency) {
            try (MemoryStack stack = MemoryStack.stackPush()) {
                LongBuffer value = stack.mallocLong(2);
                SOFTSourceLatency.alGetSourcei64vSOFT(
                        source, SOFTSourceLatency.AL_SAMPLE_OFFSET_LATENCY_SOFT, value);
                // The sample offset is reported in 32.32 fixed point.
                offset = (int) (value.get(0) >>> 32);
                // The second value is the latency in nanoseconds.
                latencyNanos = value.get(1);
            }
        } else {
            offset = AL10.alGetSourcei(source, AL11.AL_SAMPLE_OFFSET);
        }
        // The reported gain is the source gain times the listener gain.
        spectrum.playback(offset, state == AL10.AL_PLAYING,
                AL10.alGetSourcef(source, AL10.AL_GAIN)
                        * AL10.alGetListenerf(AL10.AL_GAIN), nanos, latencyNanos);
    }
}
