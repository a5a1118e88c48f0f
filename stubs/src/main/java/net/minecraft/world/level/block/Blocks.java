/* Stand-in for Minecraft's Blocks: air, stone, water and the blocks the mod names, with their collision boxes. */
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.AABB;

public final class Blocks {
    private static final AABB FULL = new AABB(0, 0, 0, 1, 1, 1);
    /** AIR */
    public static final Block f_50016_ = block("air", null, false, "stone");
    /** STONE */
    public static final Block f_50069_ = block("stone", FULL, false, "stone");
    /** WATER */
    public static final Block f_49990_ = block("water", null, true, "stone");
    /** FIRE */
    public static final Block f_50083_ = block("fire", null, false, "wool");
    /** SOUL_FIRE */
    public static final Block f_50084_ = block("soul_fire", null, false, "wool");
    /** MAGMA_BLOCK */
    public static final Block f_50450_ = block("magma_block", FULL, false, "stone");
    /** CACTUS */
    public static final Block f_50128_ = block("cactus", new AABB(0.0625, 0, 0.0625, 0.9375, 0.9375, 0.9375), false, "wool");
    /** CAMPFIRE */
    public static final Block f_50683_ = block("campfire", new AABB(0, 0, 0, 1, 0.4375, 1), false, "wood");
    /** SOUL_CAMPFIRE */
    public static final Block f_50684_ = block("soul_campfire", new AABB(0, 0, 0, 1, 0.4375, 1), false, "wood");
    /** POWDER_SNOW */
    public static final Block f_152499_ = block("powder_snow", null, false, "powder_snow");
    /** SWEET_BERRY_BUSH */
    public static final Block f_50685_ = block("sweet_berry_bush", null, false, "sweet_berry_bush");

    /**
     * A block here has one fixed collision box or none (null), so powder snow never holds an
     * entity up, unlike Minecraft, where it holds up one wearing leather boots.
     */
    private static Block block(String name, AABB collision, boolean liquid, String sound) {
        return new Block(name, collision, liquid, new SoundType(SoundEvent.m_262824_(new ResourceLocation("block." + sound + ".step"))));
    }
}
