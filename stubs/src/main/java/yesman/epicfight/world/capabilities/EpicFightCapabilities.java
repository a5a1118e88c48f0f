/* Stand-in for Epic Fight's EpicFightCapabilities: the patch Epic Fight attaches to an entity (players get theirs on first look-up), found by type. */
package yesman.epicfight.world.capabilities;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class EpicFightCapabilities {
    private static final Map<Entity, EntityPatch<?>> PATCHES = new WeakHashMap<>();

    private EpicFightCapabilities() {
    }

    /** The entity's patch if it is of the given type, else null. */
    public static <T> T getEntityPatch(Entity entity, Class<T> type) {
        if (entity == null) {
            return null;
        }
        EntityPatch<?> patch = PATCHES.get(entity);
        if (patch == null && entity instanceof ServerPlayer player) {
            patch = new ServerPlayerPatch(player);
        } else if (patch == null && entity instanceof LocalPlayer player) {
            patch = new LocalPlayerPatch(player);
        }
        return type.isInstance(patch) ? type.cast(patch) : null;
    }

    /** Attaches a patch, as Epic Fight's capability provider does when the entity is created. */
    public static void attach(Entity entity, EntityPatch<?> patch) {
        PATCHES.put(entity, patch);
    }
}
