/*
 * Pulls mixer audio through the client's audio stream interface as 48 kHz, 16-bit signed
 * little-endian stereo, passing each chunk through the spectrum before handing it out.
 */
package com.welrelio.invincible_dmc.client.sound.style;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

/** Converts the 48 kHz stereo mixer into OpenAL stream buffers and analyzes submitted PCM. */
public final class StyleMusicStream implements AudioStream {
    public static final int BUFFER_FRAMES = 4_800;
    private static final AudioFormat FORMAT =
            new AudioFormat(StyleMusicSpectrum.SAMPLE_RATE, 16, 2, true, false);

    private final StyleMusicMixer mixer;
    private final StyleMusicSpectrum spectrum;
    private final short[] samples = new short[4096];

    public StyleMusicStream(StyleMusicMixer mixer, StyleMusicSpectrum spectrum) {
        this.mixer = mixer;
        this.spectrum = spectrum;
    }

    public StyleMusicSpectrum spectrum() {
        return spectrum;
    }

    @Override
    public AudioFormat m_6206_() {
        return FORMAT;
    }

    @Override
    public ByteBuffer m_7118_(int bytes) throws IOException {
        // Four bytes per stereo frame, capped at 4800 frames (100 ms); 19200 bytes reads chunks of
        // 2048, 2048 and 704.
        int requested = Math.max(0, Math.min(BUFFER_FRAMES, bytes / 4));
        ByteBuffer output = ByteBuffer.allocateDirect(requested * 4).order(ByteOrder.LITTLE_ENDIAN);
        int copied = 0;
        try {
            while (copied < requested) {
                int frames = mixer.read(samples, Math.min(2048, requested - copied));
                if (frames == 0) break;
                // Analysed before queueing, as queueBuffer requires.
                spectrum.accept(samples, frames);
                for (int index = 0; index < frames * 2; index++) output.putShort(samples[index]);
                copied += frames;
            }
            // The whole call becomes one queued buffer.
            if (copied > 0) spectrum.queueBuffer(copied);
        } catch (RuntimeException exception) {
            close();
            throw new IOException("Style music mixer failed", exception);
        }
        // null means the mixer gave nothing; on failure mixer and spectrum are closed first.
        return copied == 0 ? null : output.flip();
    }

    @Override
    public void close() {
        mixer.close();
        spectrum.close();
    }
}
