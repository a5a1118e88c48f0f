/* Stand-in for Epic Fight's EpicFightCapabilities: the patch Epic Fight attaches to an entity (players get theirs on first look-up), found by type. */
package yesman.epicfight.world.capabilities;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public final class EpicFightCapabilities {
    private static final Map<Entity, EntityPatch<?>> PATCHES = new WeakHashMap<>();
    private static final Map<Item, CapabilityItem> ITEMS = new WeakHashMap<>();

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

    public static ServerPlayerPatch getServerPlayerPatch(ServerPlayer player) {
        return getEntityPatch(player, ServerPlayerPatch.class);
    }

    /** Attaches a patch, as Epic Fight's capability provider does when the entity is created. */
    public static void attach(Entity entity, EntityPatch<?> patch) {
        PATCHES.put(entity, patch);
    }

    /** Gives an item kind its capability, as Epic Fight's item capability data does. */
    public static void attach(Item item, CapabilityItem capability) {
        ITEMS.put(item, capability);
    }

    public static CapabilityItem getItemStackCapability(ItemStack stack) {
        return ITEMS.getOrDefault(stack.m_41720_(), CapabilityItem.EMPTY);
    }
}
