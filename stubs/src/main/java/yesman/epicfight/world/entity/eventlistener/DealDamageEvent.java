/* Stand-in for Epic Fight's DealDamageEvent: a player's Epic Fight attack dealing damage, with the Forge event it came from. */
package yesman.epicfight.world.entity.eventlistener;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

/**
 * Gives a player patch's listeners the target, the Epic Fight damage source and the Forge event
 * being handled; Hurt pairs it with LivingHurtEvent.
 */
public abstract class DealDamageEvent<T extends LivingEvent> extends PlayerEvent<ServerPlayerPatch> {
    private final LivingEntity target;
    private final EpicFightDamageSource damageSource;
    private final T forgeEvent;

    protected DealDamageEvent(ServerPlayerPatch playerPatch, LivingEntity target, EpicFightDamageSource damageSource, T forgeEvent) {
        super(playerPatch);
        this.target = target;
        this.damageSource = damageSource;
        this.forgeEvent = forgeEvent;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public EpicFightDamageSource getDamageSource() {
        return damageSource;
    }

    public T getForgeEvent() {
        return forgeEvent;
    }

    /** Fired from the target's LivingHurtEvent. */
    public static class Hurt extends DealDamageEvent<LivingHurtEvent> {
        public Hurt(ServerPlayerPatch playerPatch, LivingEntity target, EpicFightDamageSource damageSource, LivingHurtEvent forgeEvent) {
            super(playerPatch, target, damageSource, forgeEvent);
        }
    }
}
