/* Stand-in for Minecraft's ItemStack: a held item (no count or tags here). */
package net.minecraft.world.item;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(null);
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    /** getItem */
    public Item m_41720_() {
        // Returns null for EMPTY, where Minecraft's getItem returns air.
        return item;
    }
}
