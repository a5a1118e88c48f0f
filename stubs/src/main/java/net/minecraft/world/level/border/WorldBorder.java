/* Stand-in for Minecraft's WorldBorder: a square around 0, 0, 59,999,968 wide unless resized. */
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/**
 * The centre is fixed at 0, 0, unlike Minecraft's, which setCenter can move.
 */
public class WorldBorder {
    private double size = 5.9999968E7D;

    public void setSize(double value) {
        size = value;
    }

    /** isWithinBounds(BlockPos) */
    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > -size / 2 && pos.m_123341_() < size / 2
                && pos.m_123343_() + 1 > -size / 2 && pos.m_123343_() < size / 2;
    }

    /** isWithinBounds(AABB) */
    public boolean m_61935_(AABB box) {
        return box.f_82291_ > -size / 2 && box.f_82288_ < size / 2
                && box.f_82293_ > -size / 2 && box.f_82290_ < size / 2;
    }
}
