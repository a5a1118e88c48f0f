/* Stand-in for Epic Fight's HurtableEntityPatch: the patch layer of entities that can be hurt and stunned, below LivingEntityPatch. */
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;

public abstract class HurtableEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    protected HurtableEntityPatch() {
    }

    protected HurtableEntityPatch(T original) {
        super(original);
    }
}
