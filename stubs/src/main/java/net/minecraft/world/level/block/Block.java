/* Stand-in for Minecraft's Block: a name, its collision box within the cube (null when it has none), whether it is a liquid, its sounds. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class Block {
    private final String name;
    /**
     * A single box, or null for none; Minecraft uses a VoxelShape that can hold several boxes and
     * vary by state and context.
     */
    private final AABB collision;
    private final boolean liquid;
    private final SoundType sound;
    private final BlockState defaultState = new BlockState(this);

    public Block(String name, AABB collision, boolean liquid, SoundType sound) {
        this.name = name;
        this.collision = collision;
        this.liquid = liquid;
        this.sound = sound;
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultState;
    }

    public AABB collision() {
        return collision;
    }

    public boolean liquid() {
        return liquid;
    }

    public SoundType sound() {
        return sound;
    }

    @Override
    public String toString() {
        return "Block{" + name + "}";
    }
}
