/*
 * Computes, without game state, where the style HUD sits and how its parts animate. layout fits
 * the 208 by 208 panel plus padding into the screen; transition and titleAlpha turn a rank's age
 * in ticks into fade, scale and offset values. beat and audioBeat produce pulsing rings, and wave
 * makes seeded noisy ripples around a circle. The animations share smooth, a clamped smoothstep,
 * and an integer hash noise giving repeatable values from 0 to 1.
 */
package com.welrelio.invincible_dmc.client.gui.style;

/**
 * Pure layout and animation solvers for the Style HUD.
 */
public final class StyleRankHudMotion {
    public static final int WIDTH = 208;
    public static final int HEIGHT = 208;
    public static final float TRANSITION_TICKS = 12.0F;
    public static final float BEAT_TICKS = 12.0F;
    public static final float TITLE_HOLD_TICKS = 160.0F;
    public static final float TITLE_FADE_TICKS = 30.0F;

    private StyleRankHudMotion() {
    }

    public static Layout layout(int screenWidth, int screenHeight, double windowGuiScale,
                                float saveScale, boolean autoScale, float screenFraction,
                                float originX, float originY) {
        int shortest = Math.min(screenWidth, screenHeight);
        // Margin is 1.2% of the shortest side but at least 4 and at most 10%; shortest side 480
        // gives 5.76.
        float margin = Math.min(shortest * 0.10F, Math.max(4.0F, shortest * 0.012F));
        float availableWidth = Math.max(1.0F, screenWidth - margin * 2.0F);
        float availableHeight = Math.max(1.0F, screenHeight - margin * 2.0F);
        // Auto scale makes the panel width a fraction of the shortest side, e.g. 480 × 0.27 / 208
        // ≈ 0.62; the saved scale multiplies it and the result is capped so the padded 336 by 288
        // box fits inside the margins.
        float baseScale = autoScale
                ? shortest * screenFraction / WIDTH
                : (float) windowGuiScale;
        float totalWidth = WIDTH + 128.0F;
        float totalHeight = HEIGHT + 80.0F;
        float maximumScale = Math.min(availableWidth / totalWidth,
                availableHeight / totalHeight);
        float scale = Math.min(baseScale * saveScale, maximumScale);
        // Origin fractions slide the padded box across the free space; adding the 64 and 80 pixel
        // padding puts left and top at the panel itself, rounded to whole pixels.
        float left = Math.round(margin + (availableWidth - totalWidth * scale) * originX
                + 64.0F * scale);
        float top = Math.round(margin + (availableHeight - totalHeight * scale) * originY
                + 80.0F * scale);
        return new Layout(left, top, scale);
    }

    public static Transition transition(float ageTicks, boolean rankUp) {
        // The outgoing rank fades over the first 5 ticks, while the incoming one starts at tick 2
        // and finishes at tick 12. A rank up squeezes the old title less and lifts it; a rank down
        // squeezes more and drops it.
        float outgoing = smooth(ageTicks / 5.0F);
        float incoming = smooth((ageTicks - TRANSITION_TICKS / 6.0F)
                / (5.0F * TRANSITION_TICKS / 6.0F));
        float recede = 1.0F - incoming;
        return new Transition(
                1.0F - outgoing,
                1.0F - outgoing * (rankUp ? 0.25F : 0.65F),
                1.0F - outgoing * 0.18F,
                outgoing * (rankUp ? -3.0F : 8.0F),
                incoming,
                1.0F - recede * 0.22F,
                1.0F + recede * (rankUp ? 0.05F : -0.08F),
                recede * (rankUp ? 3.0F : -4.0F));
    }

    public static float titleAlpha(float ageTicks) {
        // The title fades in between ticks 3 and 10, holds, then fades out between ticks 160 and
        // 190.
        return smooth((ageTicks - TRANSITION_TICKS / 4.0F)
                / 7.0F)
                * (1.0F - smooth((ageTicks - TITLE_HOLD_TICKS) / TITLE_FADE_TICKS));
    }

    public static Beat beat(float animationTicks, float offsetTicks) {
        float beatTime = animationTicks - offsetTicks;
        if (beatTime < 0.0F) return new Beat(0.78F, 0.0F, 0.0F);
        // Each 12-tick period gets its own strength between 0.78 and 1 from the noise hash. It
        // rises over the first 8% of the period and decays from 12% on, while the ring scale eases
        // from 0.78 to 1.46.
        int index = (int) Math.floor(beatTime / BEAT_TICKS);
        float phase = (beatTime - index * BEAT_TICKS) / BEAT_TICKS;
        float variation = 0.78F + noise(index, 71) * 0.22F;
        float attack = smooth(phase / 0.08F);
        float decay = 1.0F - smooth((phase - 0.12F) / 0.88F);
        float strength = attack * decay * decay * variation;
        float strengthAhead = attack * (float) Math.exp(-phase * 7.0F) * variation;
        return new Beat(0.78F + (1.0F - (1.0F - phase) * (1.0F - phase)) * 0.68F,
                strength, strengthAhead);
    }

    public static Beat audioBeat(float impactAge, float impactLevel, float offsetAge) {
        // An audio pulse lasts 0.42 age units after its offset; impact is boosted by 1.65 and
        // capped at 1, and the scale grows from 0.7 toward 1.58.
        float phase = (impactAge - offsetAge) / 0.42F;
        if (phase < 0.0F || phase >= 1.0F || impactLevel <= 0.0F) {
            return new Beat(0.7F, 0.0F, 0.0F);
        }
        float impact = Math.min(1.0F, impactLevel * 1.65F);
        float expansion = 1.0F - (float) Math.exp(-phase * 7.0F);
        float remaining = 1.0F - phase;
        return new Beat(0.7F + expansion * 0.88F,
                remaining * remaining * impact,
                impact * (float) Math.exp(-phase * 11.0F));
    }

    public static float wave(float angle, float time, float energy, int seed) {
        float noiseValue = time / 7.0F;
        int noiseStep = (int) Math.floor(noiseValue);
        float noiseMix = smooth(noiseValue - noiseStep);
        // The circle is split into 16 cells whose noise is blended across cells and over 7-unit
        // time steps. Masking with 15 wraps cell 16 back to 0, so the ripple joins seamlessly at a
        // full turn, and seed times 16 gives each seed its own 16 tracks.
        float circlePosition = angle / (float) (Math.PI * 2.0D) * 16.0F;
        int circleStep = (int) Math.floor(circlePosition);
        float horizontalMix = smooth(circlePosition - circleStep);
        float left = temporalNoise((circleStep & 15) + seed * 16, noiseStep, noiseMix);
        float right = temporalNoise(((circleStep + 1) & 15) + seed * 16, noiseStep, noiseMix);
        float randomness = left + (right - left) * horizontalMix;
        // Two sine waves plus noise centred on zero, with every amplitude growing with energy.
        return (float) Math.sin(angle * 3.0F - time * 0.07F + seed * 0.35F)
                * (1.2F + energy * 1.8F)
                + (float) Math.sin(angle * 5.0F + time * 0.045F) * energy
                + (randomness - 0.5F) * (1.4F + energy * 3.0F);
    }

    public static float smooth(float value) {
        float clamped = Math.max(0.0F, Math.min(1.0F, value));
        // Smoothstep 3x² − 2x³ on the clamped input: 0.5 maps to 0.5 and 0.25 to 0.15625.
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    private static float temporalNoise(int track, int position, float mix) {
        float current = noise(track, position);
        return current + (noise(track, position + 1) - current) * mix;
    }

    private static float noise(int track, int position) {
        // Int multiplication wraps on overflow, mixing the bits; the low 16 bits over 65535 give a
        // value from 0 to 1 inclusive.
        int value = track * 374_761_393 + position * 668_265_263;
        value = (value ^ (value >>> 13)) * 1_274_126_177;
        value ^= value >>> 16;
        return (value & 0xffff) / 65_535.0F;
    }

    /**
     * Left and top are the panel's screen position after padding, and scale is its final GUI
     * scale.
     */
    public record Layout(float left, float top, float scale) {
    }

    public record Beat(float scale, float alpha, float kick) {
    }

    public record Transition(
            float outgoingAlpha,
            float outgoingScaleX,
            float outgoingScaleY,
            float outgoingOffset,
            float incomingAlpha,
            float incomingScaleX,
            float incomingScaleY,
            float incomingOffset) {
    }
}
