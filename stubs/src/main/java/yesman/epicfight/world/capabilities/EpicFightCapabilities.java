/* Stand-in for Epic Fight's EpicFightCapabilities: finds the patch attached to an entity. */
package yesman.epicfight.world.capabilities;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.Entity;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

public final class EpicFightCapabilities {
    private static final Map<Entity, EntityPatch<?>> PATCHES = new WeakHashMap<>();

    private EpicFightCapabilities() {
    }

    /** The entity's patch when it is of the given type, else null. */
    public static <T extends EntityPatch<?>> T getEntityPatch(Entity entity, Class<T> type) {
        EntityPatch<?> patch = entity == null ? null : PATCHES.get(entity);
        return type.isInstance(patch) ? type.cast(patch) : null;
    }

    /** Attaches a patch, as Epic Fight's capability provider does when the entity is created. */
    public static void attach(Entity entity, EntityPatch<?> patch) {
        PATCHES.put(entity, patch);
    }
}
