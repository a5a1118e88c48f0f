/* Stand-in for Minecraft's SoundType: the sounds of a block (only the step sound is read). */
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    private final SoundEvent step;

    public SoundType(SoundEvent step) {
        this.step = step;
    }

    /** getStepSound */
    public SoundEvent m_56776_() {
        return step;
    }
}
