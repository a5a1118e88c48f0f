/* Stand-in for Minecraft's SoundBufferLibrary: opens a sound file as a stream of its PCM, decoded with LWJGL's stb_vorbis. */
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.CompletableFuture;
import javax.sound.sampled.AudioFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.libc.LibCStdlib;

public class SoundBufferLibrary {
    private final ResourceManager resources;

    public SoundBufferLibrary(ResourceManager resources) {
        this.resources = resources;
    }

    /** getStream */
    public CompletableFuture<AudioStream> m_120204_(ResourceLocation path, boolean looping) {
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
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer channels = stack.mallocInt(1);
            IntBuffer sampleRate = stack.mallocInt(1);
            ShortBuffer decoded = STBVorbis.stb_vorbis_decode_memory(input, channels, sampleRate);
            if (decoded == null) throw new IOException("Cannot decode Ogg Vorbis");
            ByteBuffer pcm = ByteBuffer.allocate(decoded.remaining() * 2).order(ByteOrder.LITTLE_ENDIAN);
            pcm.asShortBuffer().put(decoded);
            LibCStdlib.free(decoded);
            return new PcmStream(new AudioFormat(sampleRate.get(0), 16, channels.get(0), true, false), pcm, looping);
        } finally {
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

        @Override
        public void close() {
        }
    }
}
