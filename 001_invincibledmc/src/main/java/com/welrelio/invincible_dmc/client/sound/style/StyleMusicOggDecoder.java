/*
 * Decodes an in-memory Ogg Vorbis file to interleaved 16-bit stereo through LWJGL's STB Vorbis
 * binding. It rejects the file unless the audio matches the music definition exactly. The bytes
 * are copied into native memory for the decoder. Channel count, rate and length are checked before
 * decoding, and the decoded length after it. The native handle and buffer are released on every
 * exit path.
 */
package com.welrelio.invincible_dmc.client.sound.style;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public final class StyleMusicOggDecoder {
    private StyleMusicOggDecoder() {
    }

    public static short[] decode(byte[] content, int expectedFrames, int expectedSampleRate)
            throws IOException {
        // Accepts at most 28,800,000 frames (600 s at 48000 Hz) and only 48000 Hz. Content must be
        // 4 to 33,554,432 bytes (32 MiB) and begin with the Ogg page signature.
        if (expectedFrames <= 0 || expectedFrames > 28_800_000
                || expectedSampleRate != 48_000 || content.length < 4
                || content.length > 33_554_432
                || content[0] != 'O' || content[1] != 'g' || content[2] != 'g' || content[3] != 'S') {
            throw new IOException("Invalid OGG audio");
        }
        // Native copy for STB, freed in the finally block.
        ByteBuffer encoded = MemoryUtil.memAlloc(content.length);
        long handle = 0L;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            encoded.put(content).flip();
            IntBuffer error = stack.mallocInt(1);
            handle = STBVorbis.stb_vorbis_open_memory(encoded, error, null);
            if (handle == MemoryUtil.NULL) {
                throw new IOException("Cannot open OGG audio: " + error.get(0));
            }
            // The info struct lives on the stack frame and is valid only inside this try block.
            STBVorbisInfo info = STBVorbis.stb_vorbis_get_info(handle, STBVorbisInfo.malloc(stack));
            if (info.channels() != 2
                    || info.sample_rate() != expectedSampleRate
                    || STBVorbis.stb_vorbis_stream_length_in_samples(handle) != expectedFrames) {
                throw new IOException("OGG format or sample count does not match music definition");
            }
            // multiplyExact throws rather than wrapping if frames times 2 overflows int.
            short[] output = new short[Math.multiplyExact(expectedFrames, 2)];
            int frames = STBVorbis.stb_vorbis_get_samples_short_interleaved(
                    handle, 2, output);
            // The stream must end exactly after the expected frames.
            if (frames != expectedFrames || STBVorbis.stb_vorbis_get_error(handle)
                    != STBVorbis.VORBIS__no_error
                    || STBVorbis.stb_vorbis_get_samples_short_interleaved(
                    handle, 2, stack.mallocShort(2)) != 0) {
                throw new IOException("Invalid decoded OGG length");
            }
            return output;
        } finally {
            // handle stays 0 when opening failed, so close runs only on an opened decoder.
            if (handle != MemoryUtil.NULL) {
                STBVorbis.stb_vorbis_close(handle);
            }
            MemoryUtil.memFree(encoded);
        }
    }
}
