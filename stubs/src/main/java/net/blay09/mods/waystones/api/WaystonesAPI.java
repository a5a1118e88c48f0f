/* Stand-in for the Waystones mod's API: the waystones each player has activated, and the teleport to one (onto the
   waystone's position in its level). */
package net.blay09.mods.waystones.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class WaystonesAPI {
    private static final Map<UUID, List<IWaystone>> ACTIVATED = new ConcurrentHashMap<>();

    private WaystonesAPI() {
    }

    /** What a player's use of a waystone block does: the waystone becomes one they know. */
    public static void activateWaystone(Player player, IWaystone waystone) {
        ACTIVATED.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>()).add(waystone);
    }

    public static List<IWaystone> getActivatedWaystones(Player player) {
        return List.copyOf(ACTIVATED.getOrDefault(player.m_20148_(), List.of()));
    }

    /** Puts the player on the waystone's position; false when its level is not loaded. */
    public static boolean teleportPlayerToWaystone(ServerPlayer player, IWaystone waystone) {
        ServerLevel level = player.f_8924_.m_129880_(waystone.getDimension());
        if (level == null) {
            return false;
        }
        Vec3 feet = Vec3.m_82539_(waystone.getPos());
        player.m_8999_(level, feet.f_82479_, feet.f_82480_, feet.f_82481_, player.m_146908_(), player.m_146909_());
        return true;
    }
}
