/* Stand-in for Minecraft's SoundBufferLibrary: opens a sound file as a stream of its PCM, decoded with LWJGL's stb_vorbis. */
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.concurrent.CompletableFuture;
import javax.sound.sampled.AudioFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public class SoundBufferLibrary {
    private final ResourceManager resources;

    public SoundBufferLibrary(ResourceManager resources) {
        this.resources = resources;
    }

    /** getStream */
    public CompletableFuture<AudioStream> m_120204_(ResourceLocation path, boolean looping) {
        // Runs on the calling thread through Runnable::run and decodes the whole file into memory
        // first, while Minecraft's runs on a background executor and decodes the Ogg data as it is
        // read.
        return CompletableFuture.supplyAsync(() -> {
            try (InputStream in = resources.m_215595_(path)) {
                return decode(in.readAllBytes(), looping);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, Runnable::run);
    }

    private static AudioStream decode(byte[] encoded, boolean looping) throws IOException {
        ByteBuffer input = MemoryUtil.memAlloc(encoded.length).put(encoded).flip();
        long handle = MemoryUtil.NULL;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer error = stack.mallocInt(1);
            handle = STBVorbis.stb_vorbis_open_memory(input, error, null);
            if (handle == MemoryUtil.NULL) throw new IOException("Cannot decode Ogg Vorbis: " + error.get(0));
            STBVorbisInfo info = STBVorbis.stb_vorbis_get_info(handle, STBVorbisInfo.malloc(stack));
            short[] samples = new short[STBVorbis.stb_vorbis_stream_length_in_samples(handle) * info.channels()];
            int frames = STBVorbis.stb_vorbis_get_samples_short_interleaved(handle, info.channels(), samples);
            ByteBuffer pcm = ByteBuffer.allocate(frames * info.channels() * 2).order(ByteOrder.LITTLE_ENDIAN);
            pcm.asShortBuffer().put(samples, 0, frames * info.channels());
            return new PcmStream(new AudioFormat(info.sample_rate(), 16, info.channels(), true, false), pcm, looping);
        } finally {
            if (handle != MemoryUtil.NULL) STBVorbis.stb_vorbis_close(handle);
            MemoryUtil.memFree(input);
        }
    }

    /** The decoded clip, read in whole frames; a looping stream starts over at its end. */
    private record PcmStream(AudioFormat format, ByteBuffer pcm, boolean looping) implements AudioStream {
        @Override
        public AudioFormat m_6206_() {
            return format;
        }

        @Override
        public ByteBuffer m_7118_(int bytes) {
            if (looping && !pcm.hasRemaining()) pcm.rewind();
            int frameSize = format.getFrameSize();
            int length = Math.min(pcm.remaining(), bytes / frameSize * frameSize);
            if (length == 0) return null;
            ByteBuffer out = ByteBuffer.allocateDirect(length).order(ByteOrder.LITTLE_ENDIAN);
            out.put(pcm.slice(pcm.position(), length)).flip();
            pcm.position(pcm.position() + length);
            return out;
        }

        /**
         * Does nothing in this stub, while Minecraft's Ogg stream closes its decoder and its input
         * here.
         */
        @Override
        public void close() {
        }
    }
}
