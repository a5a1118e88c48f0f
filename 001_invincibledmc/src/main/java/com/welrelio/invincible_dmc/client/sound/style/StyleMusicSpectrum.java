/*
 * Turns interleaved 16-bit stereo PCM into 32 log-spaced frequency bands, a loudness level and
 * bass-beat detection, then lets a reader sample them at the moment the audio is heard. The
 * producer calls accept for each generated chunk, queueBuffer and retireBuffers as output buffers
 * go out and come back, and playback to stamp a clock. Every 1024 accepted frames analyze stores a
 * Frame in a 256-slot ring. snapshot extrapolates the clock and interpolates between the two
 * stored frames around that position.
 */
package com.welrelio.invincible_dmc.client.sound.style;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicReferenceArray;

/** Bounded stereo analysis; its memory never grows with song length. */
public final class StyleMusicSpectrum {
    public static final int SAMPLE_RATE = 48_000;
    public static final int BAND_COUNT = 32;
    /**
     * Windows of 2048 frames taken every 1024 overlap by half; the index masks below need WINDOW
     * to be a power of two, and 256 frames of history span about 5.5 s (256 × 1024 / 48000).
     */
    private static final int WINDOW = 2048, HOP = 1024, HISTORY = 256;
    private static final double TWO_PI = 6.283185307179586476925286766559;

    private final double[] left = new double[WINDOW], right = new double[WINDOW];
    private final double[] real = new double[WINDOW], imaginary = new double[WINDOW];
    private final double[] power = new double[WINDOW / 2 + 1], window = new double[WINDOW];
    private final float[] smoothed = new float[BAND_COUNT];
    private final ArrayDeque<Integer> buffers = new ArrayDeque<>();
    /**
     * published counts every Frame ever stored; analyze writes slot published % HISTORY before
     * advancing it, so snapshot, which reads published first, finds that slot filled.
     */
    private final AtomicReferenceArray<Frame> history = new AtomicReferenceArray<>(HISTORY);
    private volatile Playback playback = new Playback(0, 0, false, 0);
    private volatile long generated, published;
    private volatile boolean closed;

    /**
     * submitted and retired are frame totals passed to queueBuffer and removed by retireBuffers;
     * beatFrame starts a second back so the 0.2 s beat spacing never blocks the first beat.
     */
    private long retired, submitted, beatFrame = -SAMPLE_RATE;
    private float beatStrength;
    private double bassAverage, previousBass;
    private int cursor;

    public StyleMusicSpectrum() {
        for (int i = 0; i < WINDOW; i++)
            window[i] = 0.5 - 0.5 * Math.cos(TWO_PI * i / WINDOW);
    }

    /** Feeds interleaved stereo PCM into the ring buffer, analyzing once per hop. */
    public void accept(short[] samples, int frames) {
        if (closed) return;
        // Long arithmetic keeps a huge frames value from overflowing past the length test.
        if (frames < 0 || frames * 2L > samples.length)
            throw new IllegalArgumentException("Invalid PCM size");
        if (frames == 0) return;
        for (int frame = 0; frame < frames; frame++) {
            left[cursor] = samples[frame * 2] / 32768.0;
            right[cursor] = samples[frame * 2 + 1] / 32768.0;
            // After the wrap the cursor points at the oldest sample, which transform reads first.
            cursor = (cursor + 1) & (WINDOW - 1);
            generated++;
            // Before 2048 frames have arrived, the first analysis still sees the zero-filled rest
            // of the ring.
            if (generated % HOP == 0) analyze();
        }
    }

    /** Removes the oldest queued buffers and advances the retired frame count. */
    public void retireBuffers(int count) {
        for (int index = 0; index < count && !buffers.isEmpty(); index++)
            retired += buffers.removeFirst();
    }

    /** Queues a buffer of frames that have already passed through accept. */
    public void queueBuffer(int frames) {
        if (closed) return;
        // A buffer may only cover frames already passed to accept, keeping submitted at or below
        // generated.
        if (frames <= 0 || submitted + frames > generated)
            throw new IllegalArgumentException("Invalid queued PCM size");
        buffers.addLast(frames);
        submitted += frames;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Updates the playback clock without latency compensation. */
    public void playback(int queuedFrames, boolean audible, float gain, long nanos) {
        playback(queuedFrames, audible, gain, nanos, 0);
    }

    /** Updates the playback clock; the given latency shifts the reported position back. */
    public void playback(int queuedFrames, boolean audible, float gain, long nanos, long latencyNanos) {
        // Latency is clamped to 0–2 s and turned into frames, e.g. 20 ms gives 0.02 × 48000 = 960
        // frames.
        long spectrumLatencyFrames = Math.round(Math.max(0L,
                Math.min(2_000_000_000L, latencyNanos)) * (SAMPLE_RATE / 1_000_000_000.0));
        // A closed instance keeps its last clock; gain is clamped to 0–1.
        if (!closed) playback = new Playback(Math.min(submitted, retired + Math.max(0, queuedFrames))
                - spectrumLatencyFrames, nanos, audible, Math.max(0, Math.min(1, gain)));
    }

    public void close() {
        closed = true;
    }

    public View snapshot(long nanos) {
        Playback clock = playback;
        long age = Math.max(0, nanos - clock.nanos());
        // A clock stamp older than 250 ms counts as stale.
        if (closed || !clock.running() || clock.gain() <= 0 || age > 250_000_000L)
            return View.SILENT;
        // E.g. 10 ms since the stamp adds 480 frames, never passing the submitted total.
        double position = Math.min(submitted, clock.frame() + age * (SAMPLE_RATE / 1_000_000_000.0));
        Frame older = null, newer = null;
        long head = published;
        // Walking back from the newest frame, the first one at or before the position is older,
        // and the one seen just before it is newer.
        for (long i = head - 1; i >= Math.max(0, head - HISTORY); i--) {
            Frame frame = history.get((int) (i % HISTORY));
            if (frame == null) continue;
            if (frame.position() <= position) {
                older = frame;
                break;
            }
            newer = frame;
        }
        if (older == null) return View.SILENT;
        if (newer == null) newer = older;
        // E.g. frames at 1024 and 2048 with the position at 1536 give mix 0.5; with one frame
        // only, mix stays 0.
        float mix = newer == older ? 0 : (float) ((position - older.position())
                / (newer.position() - older.position()));
        float[] bands = new float[BAND_COUNT];
        for (int i = 0; i < bands.length; i++)
            bands[i] = (older.bands()[i]
                    + (newer.bands()[i] - older.bands()[i]) * mix) * clock.gain();
        float level = (older.level() + (newer.level() - older.level()) * mix) * clock.gain();
        return new View(bands, level, (float) ((position - older.beatFrame()) / SAMPLE_RATE),
                older.beatStrength() * clock.gain());
    }

    private void analyze() {
        transform(left, false);
        // The second call averages the right channel's power into the left's.
        transform(right, true);
        double energy = 0, bass = 0;
        for (int i = 0; i < WINDOW; i++)
            energy += (left[i] * left[i] + right[i] * right[i]) * 0.5 / WINDOW;
        for (int bin = 1; bin <= WINDOW / 2; bin++) {
            double frequency = bin * SAMPLE_RATE / (double) WINDOW;
            // With 23.4375 Hz bins (48000 / 2048), 35–180 Hz covers bins 2 to 7.
            if (frequency >= 35 && frequency <= 180) bass += power[bin];
        }
        bass = Math.sqrt(bass);
        // generated is a multiple of HOP here, so this marks the middle of the analysed window.
        long frameNumber = generated - HOP;
        // A beat needs bass over a floor, 35% over its running average, 10% over the last
        // analysis, and 9600 frames (0.2 s) since the previous beat; bass 0.05 gives strength 0.6.
        if (bass > 0.006 && bass > bassAverage * 1.35 && bass > previousBass * 1.10
                && frameNumber - beatFrame >= SAMPLE_RATE / 5) {
            beatFrame = frameNumber;
            beatStrength = (float) Math.min(1, bass * 12);
        }
        // Updated after the test, so a peak does not raise its own threshold.
        bassAverage += (bass - bassAverage) * 0.035;
        previousBass = bass;
        for (int band = 0; band < BAND_COUNT; band++) {
            // Bands grow by about 1.21× each from 40 Hz to 16 kHz (40 × 400); band 0 spans roughly
            // 40–48 Hz.
            double lowFrequency = 40 * Math.pow(400, band / (double) BAND_COUNT);
            double highFrequency = 40 * Math.pow(400, (band + 1) / (double) BAND_COUNT);
            double sum = 0;
            for (int bin = 1; bin <= WINDOW / 2; bin++) {
                double binLow = (bin - 0.5) * SAMPLE_RATE / WINDOW;
                double binHigh = (bin + 0.5) * SAMPLE_RATE / WINDOW;
                // A bin spans half a bin either side of its centre and adds power in proportion to
                // the part of that span inside the band.
                double overlap = Math.max(0,
                        Math.min(highFrequency, binHigh) - Math.max(lowFrequency, binLow));
                sum += power[bin] * overlap / (binHigh - binLow);
            }
            // Amplitude 0.25 maps to log1p(50) / log(51) = 1; louder input clips at 1.
            float value = (float) Math.min(1, Math.log1p(Math.sqrt(sum) * 200) / Math.log(51));
            // Closes 94% of the gap when rising and 42% when falling, per analysis.
            smoothed[band] += (value - smoothed[band]) * (value > smoothed[band] ? 0.94f : 0.42f);
        }
        // Cloned because smoothed keeps changing; level reaches 1 at an RMS of 0.2.
        Frame frame = new Frame(frameNumber, smoothed.clone(),
                (float) Math.min(1, Math.sqrt(energy) * 5), beatFrame, beatStrength);
        long slot = published;
        history.set((int) (slot % HISTORY), frame);
        published = slot + 1;
    }

    /** In-place radix-2 FFT of the windowed ring buffer; addPower averages with the previous channel. */
    private void transform(double[] source, boolean addPower) {
        for (int index = 0; index < WINDOW; index++) {
            // Reverses the index within 11 bits (2048 = 2^11) so the butterflies can run in place.
            int reversed = Integer.reverse(index) >>> (32 - Integer.numberOfTrailingZeros(WINDOW));
            // Starting at cursor puts samples in time order, oldest first, under the taper.
            real[reversed] = source[(cursor + index) & (WINDOW - 1)] * window[index];
            imaginary[reversed] = 0;
        }
        for (int size = 2; size <= WINDOW; size <<= 1) {
            double angleReal = Math.cos(-TWO_PI / size), angleImaginary = Math.sin(-TWO_PI / size);
            for (int start = 0; start < WINDOW; start += size) {
                double phaseReal = 1, phaseImaginary = 0;
                for (int offset = 0; offset < size / 2; offset++) {
                    int low = start + offset, high = low + size / 2;
                    double oddReal = real[high] * phaseReal - imaginary[high] * phaseImaginary;
                    double oddImaginary = real[high] * phaseImaginary + imaginary[high] * phaseReal;
                    real[high] = real[low] - oddReal;
                    imaginary[high] = imaginary[low] - oddImaginary;
                    real[low] += oddReal;
                    imaginary[low] += oddImaginary;
                    double nextReal = phaseReal * angleReal - phaseImaginary * angleImaginary;
                    phaseImaginary = phaseReal * angleImaginary + phaseImaginary * angleReal;
                    phaseReal = nextReal;
                }
            }
        }
        for (int bin = 0; bin <= WINDOW / 2; bin++) {
            double value = (real[bin] * real[bin] + imaginary[bin] * imaginary[bin])
                    * 4.0 / (WINDOW * WINDOW);
            power[bin] = addPower ? (power[bin] + value) * 0.5 : value;
        }
    }

    private record Frame(long position, float[] bands, float level, long beatFrame,
            float beatStrength) {}

    private record Playback(long frame, long nanos, boolean running, float gain) {}

    public static final class View {
        /**
         * beatAge 1 and strength 0 make kick return 0.
         */
        public static final View SILENT = new View(new float[BAND_COUNT], 0, 1, 0);
        private final float[] bands;
        private final float level, beatAge, beatStrength;

        private View(float[] bands, float level, float beatAge, float beatStrength) {
            this.bands = bands;
            this.level = level;
            this.beatAge = beatAge;
            this.beatStrength = beatStrength;
        }

        public float band(int index) {
            return bands[Math.max(0, Math.min(BAND_COUNT - 1, index))];
        }

        public float wave(float position, float interference, int id) {
            // (1 − cos)/2 maps position onto 0–31, sweeping up the bands and back; each id step
            // shifts the phase by 0.08.
            float logical = (float) ((1 - Math.cos(position + id * 0.08)) * 0.5 * (BAND_COUNT - 1));
            int index = (int) logical;
            float value = band(index) + (band(index + 1) - band(index)) * (logical - index);
            // E.g. value 1, interference 0 and level 0 give 30; quiet bands are damped by 0.35 +
            // 0.65 × value.
            return value * (0.35f + value * 0.65f) * (30 + interference * 42) + level * 4;
        }

        public float level() {
            return level;
        }

        public float beatAge() {
            return beatAge;
        }

        public float beatStrength() {
            return beatStrength;
        }

        public float kick() {
            // A kick 0.1 s old keeps e^(−1.6), about 20%, of its strength.
            return beatStrength * (float) Math.exp(-Math.max(0, beatAge) * 16);
        }
    }
}
