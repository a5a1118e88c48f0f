/* Stand-in for Epic Fight's EntityStunEvent: an entity is being stunned. */
package yesman.epicfight.api.forgeevent;

import net.minecraftforge.eventbus.api.Event;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class EntityStunEvent extends Event {
    private final LivingEntityPatch<?> stunned;

    public EntityStunEvent(LivingEntityPatch<?> stunned) {
        this.stunned = stunned;
    }

    public LivingEntityPatch<?> getStunnedEntityPatch() {
        return stunned;
    }
}
