/* Stand-in for Minecraft's Item: a registered item type. */
package net.minecraft.world.item;

public class Item {
    public Item() {
    }

    /**
     * Properties are ignored here, unlike Minecraft, which takes stack size and durability from
     * them.
     */
    public Item(Properties properties) {
    }

    public static class Properties {
    }
}
