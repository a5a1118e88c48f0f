/* Stand-in for Epic Fight's HurtEvent: a hurt of a player, fired to its patch's listeners; on Pre, before the damage, a guard may mark it parried. */
package yesman.epicfight.world.entity.eventlistener;

import net.minecraft.world.damagesource.DamageSource;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public abstract class HurtEvent extends PlayerEvent<ServerPlayerPatch> {
    private final DamageSource damageSource;

    protected HurtEvent(ServerPlayerPatch playerPatch, DamageSource damageSource) {
        super(playerPatch);
        this.damageSource = damageSource;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }

    public static class Pre extends HurtEvent {
        private boolean parried;

        public Pre(ServerPlayerPatch playerPatch, DamageSource damageSource) {
            super(playerPatch, damageSource);
        }

        public boolean isParried() {
            return parried;
        }

        public void setParried(boolean parried) {
            this.parried = parried;
        }
    }
}
