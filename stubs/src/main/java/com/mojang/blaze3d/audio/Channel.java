/* Stand-in for Mojang's audio Channel (one OpenAL source): keeps volume and play/pause state and streams from its
   AudioStream as OpenAL would, a tick (1/20 s) of frames consumed per updateStream, no sound device. */
package com.mojang.blaze3d.audio;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.client.sounds.AudioStream;

public class Channel {
    private static final int QUEUED_BUFFERS = 4;
    /** source */
    private final int f_83642_;
    /** stream */
    private AudioStream f_83645_;
    private final Deque<Integer> queued = new ArrayDeque<>();
    private long consumed;
    private float volume;
    private boolean playing;
    private boolean paused;
    private boolean ended;

    public Channel(int source) {
        f_83642_ = source;
    }

    public void attachBufferStream(AudioStream stream) {
        f_83645_ = stream;
        pumpBuffers(QUEUED_BUFFERS);
    }

    public void play() {
        playing = true;
        paused = false;
    }

    /** pause */
    public void m_83677_() {
        if (playing) paused = true;
    }

    /** unpause */
    public void m_83678_() {
        paused = false;
    }

    /** setVolume */
    public void m_83666_(float value) {
        volume = value;
    }

    public void stop() {
        playing = false;
    }

    public void destroy() {
        stop();
        if (f_83645_ != null) {
            try {
                f_83645_.close();
            } catch (IOException e) {
                // Throws here, whereas Minecraft's Channel logs a failed close and runs its
                // cleanup only once.
                throw new UncheckedIOException(e);
            }
        }
    }

    /** One tick of playback: retires the buffers played through and queues as many new ones. */
    public void updateStream() {
        if (f_83645_ == null || !playing) return;
        // Playback time moves only here, by one tick of frames per call. Minecraft's Channel
        // leaves timing to OpenAL and here only swaps processed buffers for new ones.
        if (!paused) consumed += f_83645_.m_6206_().getFrameRate() / 20L;
        pumpBuffers(removeProcessedBuffers());
        if (queued.isEmpty()) playing = false;
    }

    private int removeProcessedBuffers() {
        int removed = 0;
        while (!queued.isEmpty() && consumed >= queued.peekFirst()) {
            consumed -= queued.removeFirst();
            removed++;
        }
        return removed;
    }

    private void pumpBuffers(int count) {
        int frameSize = f_83645_.m_6206_().getFrameSize();
        for (int i = 0; i < count && !ended; i++) {
            try {
                // One second of audio asked per buffer; the stream may return less.
                ByteBuffer data = f_83645_.m_7118_((int) f_83645_.m_6206_().getFrameRate() * frameSize);
                if (data == null || !data.hasRemaining()) {
                    ended = true;
                } else {
                    queued.addLast(data.remaining() / frameSize);
                }
            } catch (IOException e) {
                ended = true;
            }
        }
    }

    public boolean playing() {
        return playing;
    }

    public boolean paused() {
        return paused;
    }

    public float volume() {
        return volume;
    }

    public AudioStream stream() {
        return f_83645_;
    }
}
