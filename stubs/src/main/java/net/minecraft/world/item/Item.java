/* Stand-in for Minecraft's Item: a kind of item, known by its registered name. */
package net.minecraft.world.item;

public class Item {
}
