/* Stand-in for Epic Fight's LocalPlayerPatch: the client's patch of the player it controls. */
package yesman.epicfight.client.world.capabilites.entitypatch.player;

import net.minecraft.client.player.LocalPlayer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class LocalPlayerPatch extends PlayerPatch<LocalPlayer> {
    public LocalPlayerPatch(LocalPlayer original) {
        super(original);
    }

    /** Ends holding a skill key (charging); the host has no held skills. */
    public void resetHolding() {
    }
}
