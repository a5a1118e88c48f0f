/*
 * Wraps a decoded audio stream to apply a fixed decibel gain to 16-bit signed PCM, with a
 * per-frame peak limiter. The limiter level persists across reads, so its recovery carries from
 * one buffer into the next.
 */
package com.welrelio.invincible_dmc.client.sound.style;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

public final class StyleAnnouncerStream implements AudioStream {
    private final AudioStream source;
    private final double gain;
    private final double release;
    private double limiter = 1.0;

    public StyleAnnouncerStream(AudioStream source, double gainDb) {
        this.source = source;
        // The gain is clamped to -12..18 dB, and non-finite values give 0 dB. For example, 6 dB
        // becomes a factor of about 2.0.
        double clamped = Double.isFinite(gainDb) ? Math.max(-12.0, Math.min(18.0, gainDb)) : 0.0;
        this.gain = Math.pow(10.0, clamped / 20.0);
        // This is the per-frame recovery step for a 0.15 s time constant; at 48000 Hz it is about
        // 0.000139.
        this.release = 1.0 - Math.exp(-1.0 / (source.m_6206_().getSampleRate() * 0.15));
    }

    @Override
    public AudioFormat m_6206_() {
        return source.m_6206_();
    }

    @Override
    public ByteBuffer m_7118_(int requestedBytes) throws IOException {
        ByteBuffer input = source.m_7118_(requestedBytes);
        // Null from the source marks the end and is passed straight through.
        if (input == null) {
            return null;
        }
        AudioFormat format = m_6206_();
        if (format.getSampleSizeInBits() != 16 || !AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding())) {
            throw new IOException("Unsupported announcer PCM format");
        }
        ByteOrder order = format.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
        input.order(order);
        int frameSize = format.getChannels() * 2;
        if (input.remaining() % frameSize != 0) {
            throw new IOException("Incomplete announcer PCM frame");
        }
        ByteBuffer output = ByteBuffer.allocateDirect(input.remaining()).order(order);
        while (input.hasRemaining()) {
            double peak = 0.0;
            for (int channel = 0; channel < format.getChannels(); channel++) {
                // Absolute reads look ahead at the frame without moving the position; the relative
                // reads below then advance it.
                peak = Math.max(peak, Math.abs(input.getShort(input.position() + channel * 2) * gain));
            }
            // Limit instantly on peaks, recover smoothly afterwards
            double target = peak > 31_128.0 ? 31_128.0 / peak : 1.0;
            limiter = target < limiter ? target : limiter + (target - limiter) * release;
            // Example: a sample of 20000 with gain 2.0 gives peak 40000, target 0.7782 and output
            // 31128. Since the limiter never exceeds the target, no output passes 31128, and the
            // short cast cannot wrap.
            for (int channel = 0; channel < format.getChannels(); channel++) {
                output.putShort((short) Math.round(input.getShort() * gain * limiter));
            }
        }
        return output.flip();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
