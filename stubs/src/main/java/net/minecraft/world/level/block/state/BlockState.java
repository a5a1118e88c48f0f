/* Stand-in for Minecraft's BlockState: the state of a block (blocks here have one state each). */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    /** is(Block) */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** getSoundType */
    public SoundType m_60827_() {
        return block.sound();
    }

    public Block block() {
        return block;
    }
}
