/* Stand-in for Epic Fight's EpicFightCapabilities: the patch attached to each player, ticked on LivingTickEvent. */
package yesman.epicfight.world.capabilities;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class EpicFightCapabilities {
    private static final Map<Entity, LivingEntityPatch<?>> PATCHES = new WeakHashMap<>();

    static {
        MinecraftForge.EVENT_BUS.addListener(LivingEvent.LivingTickEvent.class, event -> {
            LivingEntityPatch<?> patch = PATCHES.get(event.getEntity());
            if (patch != null) {
                patch.tick();
            }
        });
    }

    private EpicFightCapabilities() {
    }

    /** The entity's patch if it is of this type, else null; players get theirs on first use. */
    public static <T> T getEntityPatch(Entity entity, Class<T> type) {
        if (entity == null) {
            return null;
        }
        LivingEntityPatch<?> patch = PATCHES.computeIfAbsent(entity, key -> key instanceof ServerPlayer player ? new ServerPlayerPatch(player)
                : key instanceof LocalPlayer player ? new LocalPlayerPatch(player) : null);
        return type.isInstance(patch) ? type.cast(patch) : null;
    }
}
