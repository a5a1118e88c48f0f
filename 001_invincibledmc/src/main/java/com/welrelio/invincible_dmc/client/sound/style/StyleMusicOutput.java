/*
 * Turns the float mix into 16-bit samples with a smoothed user gain and a peak limiter. setGainDb
 * writes a volatile target that process reads once per block. Gain and limiter state carry over
 * between blocks.
 */
package com.welrelio.invincible_dmc.client.sound.style;

public final class StyleMusicOutput {
    private static final double CEILING = 31128.649999999998D;

    private final double gainSmoothing;
    private final double limiterRelease;
    private volatile double targetGain = 1.0D;
    private double gain = 1.0D;
    private double limiterGain = 1.0D;

    public StyleMusicOutput(int sampleRate) {
        // One-pole coefficients: gain approaches its target with a 25 ms time constant, and the
        // limiter recovers with a 150 ms one.
        gainSmoothing = 1.0D - Math.exp(-1.0D / (sampleRate * 0.025D));
        limiterRelease = 1.0D - Math.exp(-1.0D / (sampleRate * 0.150D));
    }

    public void setGainDb(double gainDb) {
        // Clamped to -12..21 dB, and a non-finite value gives 0 dB; for example, 6 dB becomes a
        // factor of about 1.995.
        double bounded = Double.isFinite(gainDb) ? Math.max(-12.0D, Math.min(21.0D, gainDb)) : 0.0D;
        targetGain = Math.pow(10.0D, bounded / 20.0D);
    }

    public void process(float[] mixed, short[] output, int frames) {
        double target = targetGain;
        for (int frame = 0; frame < frames; frame++) {
            gain += (target - gain) * gainSmoothing;
            double left = mixed[frame * 2] * gain;
            double right = mixed[frame * 2 + 1] * gain;
            double peak = Math.max(Math.abs(left), Math.abs(right));
            double limit = peak > CEILING ? CEILING / peak : 1.0D;
            // Instant attack: a peak over CEILING drops limiterGain to CEILING / peak on that
            // frame, after which it releases back toward 1. A peak of twice CEILING sets it to
            // 0.5.
            limiterGain = limit < limiterGain
                    ? limit
                    : limiterGain + (limit - limiterGain) * limiterRelease;
            output[frame * 2] = (short) Math.round(left * limiterGain);
            output[frame * 2 + 1] = (short) Math.round(right * limiterGain);
        }
    }
}
