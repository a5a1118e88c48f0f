/* Stand-in for Epic Fight's EpicFightCapabilities: the patch Epic Fight attaches to an entity (every server player gets a ServerPlayerPatch). */
package yesman.epicfight.world.capabilities;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class EpicFightCapabilities {
    private static final Map<Entity, LivingEntityPatch<?>> PATCHES = new WeakHashMap<>();

    private EpicFightCapabilities() {
    }

    public static <T> T getEntityPatch(Entity entity, Class<T> type) {
        LivingEntityPatch<?> patch = entity == null ? null : PATCHES.computeIfAbsent(entity, EpicFightCapabilities::attach);
        return type.isInstance(patch) ? type.cast(patch) : null;
    }

    private static LivingEntityPatch<?> attach(Entity entity) {
        return entity instanceof ServerPlayer player ? new ServerPlayerPatch(player) : null;
    }
}
