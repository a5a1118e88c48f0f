/* Stand-in for Minecraft's SampledFloat: a float drawn from a distribution. */
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public interface SampledFloat {
    /** sample */
    float m_214084_(RandomSource random);
}
