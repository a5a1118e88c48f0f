/* Stand-in for Minecraft's Abilities: a player's flight state. */
package net.minecraft.world.entity.player;

public class Abilities {
    /** flying */
    public boolean f_35935_;
}
