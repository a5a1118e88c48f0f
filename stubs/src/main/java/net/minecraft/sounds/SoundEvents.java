/* Stand-in for Minecraft's SoundEvents: the sounds the mod plays. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** END_PORTAL_FRAME_FILL */
    public static final SoundEvent f_11859_ = SoundEvent.m_262824_(new ResourceLocation("block.end_portal_frame.fill"));
    /** END_PORTAL_SPAWN */
    public static final SoundEvent f_11860_ = SoundEvent.m_262824_(new ResourceLocation("block.end_portal.spawn"));
}
