/* Stand-in for Epic Fight's ControlEngine: the client's Epic Fight input handling for the local player, a mixin target; the
   members the mod's mixin reaches. */
package yesman.epicfight.client.events.engine;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;

public class ControlEngine {
    private LocalPlayer player;
    private LocalPlayerPatch playerPatch;
    private int tickSinceLastJump;

    /** Lets go of every key Epic Fight has taken for a skill or attack. */
    public void releaseAllServedKeys() {
    }

    /** Epic Fight's part of the local player's input tick. */
    private void inputTick(Input input) {
    }
}
