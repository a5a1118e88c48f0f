/* Stand-in for Epic Fight's EntityPatch: the capability Epic Fight attaches to an entity; constructing it for an entity attaches it. */
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Entity;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public abstract class EntityPatch<T extends Entity> {
    protected T original;

    protected EntityPatch() {
    }

    protected EntityPatch(T original) {
        onConstructed(original);
    }

    public void onConstructed(T entity) {
        original = entity;
        EpicFightCapabilities.attach(entity, this);
    }

    public T getOriginal() {
        return original;
    }
}
