/* Stand-in for Forge's PlayerInteractEvent family: a player uses an item (cancelable) or clicks at nothing (not cancelable). */
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerInteractEvent extends PlayerEvent {
    /**
     * Forge's interact events also carry the hand and position; here only the player.
     */
    protected PlayerInteractEvent(Player player) {
        super(player);
    }

    @Cancelable
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player) {
            super(player);
        }
    }

    public static class RightClickEmpty extends PlayerInteractEvent {
        public RightClickEmpty(Player player) {
            super(player);
        }
    }
}
