/* Stand-in for Epic Fight's Forge event handlers: patches tick with their entity, a hurt player's HURT_EVENT_PRE listeners hear of
   the hurt, and a hurt from an Epic Fight damage source fires the attacking player's DEAL_DAMAGE_EVENT_HURT listeners. */
package yesman.epicfight.events;

import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.entity.eventlistener.DealDamageEvent;
import yesman.epicfight.world.entity.eventlistener.HurtEvent;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;

public final class EntityEvents {
    private EntityEvents() {
    }

    @SubscribeEvent
    public static void tickEvent(LivingEvent.LivingTickEvent event) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(event.getEntity(), LivingEntityPatch.class);
        if (patch != null) {
            patch.tick();
        }
    }

    @SubscribeEvent
    public static void hurtEvent(LivingHurtEvent event) {
        ServerPlayerPatch hurt = EpicFightCapabilities.getEntityPatch(event.getEntity(), ServerPlayerPatch.class);
        if (hurt != null) {
            hurt.getEventListener().triggerEvents(PlayerEventListener.EventType.HURT_EVENT_PRE, new HurtEvent.Pre(hurt, event.getSource()));
        }
        if (event.getSource() instanceof EpicFightDamageSource source) {
            ServerPlayerPatch attacker = EpicFightCapabilities.getEntityPatch(source.m_7639_(), ServerPlayerPatch.class);
            if (attacker != null) {
                attacker.getEventListener().triggerEvents(PlayerEventListener.EventType.DEAL_DAMAGE_EVENT_HURT,
                        new DealDamageEvent.Hurt(attacker, event.getEntity(), source, event));
            }
        }
    }
}
