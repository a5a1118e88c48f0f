/*
 * Derives slider and text-field behaviour for one numeric Forge config value. from reads the
 * value's declared range and the type of its default. The other methods clamp, step, map slider
 * fractions and convert between stored and displayed numbers. Displayed text is the stored value
 * times displayScale.
 */
package com.welrelio.invincible_dmc.client.gui;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.minecraftforge.common.ForgeConfigSpec;

/** Normalised numeric contract for one registered {@link ForgeConfigSpec} value. */
public record ConfigNumberRange(double minimum, double maximum, double step, double displayScale, String suffix) {
    public static ConfigNumberRange from(ForgeConfigSpec.ValueSpec value) {
        ForgeConfigSpec.Range<?> range = value.getRange();
        double minimum = ((Number) range.getMin()).doubleValue();
        double maximum = ((Number) range.getMax()).doubleValue();
        // Integer or Long defaults step by 1 and others by 0.01. A non-integral 0 to 1 range is
        // shown as a percentage, so a stored 0.25 displays as 25 with suffix %.
        boolean integral = value.getDefault() instanceof Integer || value.getDefault() instanceof Long;
        boolean percentage = !integral && minimum == 0 && maximum == 1;
        return new ConfigNumberRange(minimum, maximum, integral ? 1 : 0.01D, percentage ? 100.0D : 1.0D,
                percentage ? "%" : "");
    }

    public double clamp(double value) { return Math.max(minimum, Math.min(maximum, value)); }

    public double increment(double value, boolean raise) {
        // BigDecimal addition keeps decimal steps exact, so 0.1 raised by 0.01 gives 0.11 rather
        // than a binary rounding artefact; the result is then clamped to the range.
        return clamp(BigDecimal.valueOf(value)
                .add(BigDecimal.valueOf(step).multiply(BigDecimal.valueOf(raise ? 1 : -1)))
                .doubleValue());
    }

    public double sliderMaximum(double current, double defaultValue) {
        // For ranges wider than one million, the slider end is the largest of current, 100 steps
        // above minimum and ten times the default, capped at maximum; e.g. minimum 0, step 1,
        // default 20, current 5 gives 200.
        return maximum - minimum > 1_000_000.0D ? Math.min(maximum,
                Math.max(current, Math.max(minimum + step * 100.0D, defaultValue * 10.0D))) : maximum;
    }

    public double sliderValue(double fraction, double sliderMaximum) {
        double raw = minimum + Math.max(0, Math.min(1, fraction)) * (sliderMaximum - minimum);
        if (fraction <= 0) return minimum;
        if (fraction >= 1) return sliderMaximum;
        // Between the ends, the raw position is rounded half-up to a whole number of steps, then
        // clamped; the ends themselves return the exact bounds.
        return clamp(BigDecimal.valueOf(raw).divide(BigDecimal.valueOf(step), 0, RoundingMode.HALF_UP)
                .multiply(BigDecimal.valueOf(step)).doubleValue());
    }

    public String format(double configValue) {
        BigDecimal display = BigDecimal.valueOf(configValue).multiply(BigDecimal.valueOf(displayScale));
        return display.stripTrailingZeros().toPlainString();
    }

    public Double parse(String text) {
        try {
            BigDecimal display = new BigDecimal(text.trim());
            // Typed text is in display units and is divided back by displayScale; unparsable text
            // yields null, while out-of-range numbers are clamped rather than rejected.
            double value = display.divide(BigDecimal.valueOf(displayScale)).doubleValue();
            return Double.isFinite(value) ? clamp(value) : null;
        } catch (ArithmeticException | NumberFormatException ignored) { return null; }
    }
}
