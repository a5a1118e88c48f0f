/*
 * Turns a client's portal destination choice into a server level and a feet position, or into null
 * when the choice is cancelled, malformed or unusable. resolve switches on the chosen type and
 * passes every candidate position through checked. Because every branch goes through checked, any
 * returned destination has a non-null level and lies within the coordinate limits, the height
 * range and the world border. Player spawn falls back to world spawn when the stored respawn point
 * is missing or unusable.
 */
package com.welrelio.invincible_dmc.entity.portal;

import com.welrelio.invincible_dmc.compat.waystones.WaystonesCompat;
import com.welrelio.invincible_dmc.event.VoidEvents;
import com.welrelio.invincible_dmc.network.client.CPPortalDestinationChosen;
import com.welrelio.invincible_dmc.network.server.S2CPortalDestinationsPacket;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.Nullable;

public final class PortalDestinationResolver {

    /**
     * Pairs the target level with the position where the player's feet should land.
     */
    public record Destination(ServerLevel level, Vec3 feet) {}

    private PortalDestinationResolver() {}

    @Nullable
    public static Destination resolve(ServerPlayer player, CPPortalDestinationChosen msg) {
        return switch (msg.type()) {
            case PLAYER_SPAWN -> respawn(player);
            case WORLD_SPAWN -> worldSpawn(player);
            case VOID -> checked(player.f_8924_.m_129880_(VoidEvents.VOID_KEY), new Vec3(0.5, 1, 0.5));
            case CUSTOM_COORDINATES -> {
                // Any mask bit beyond the low three rejects the whole request rather than being
                // ignored.
                if (msg.pos() == null || (msg.customCoordinateMask() & ~0b111) != 0) yield null;
                BlockPos current = player.m_20183_(), requested = msg.pos();
                // Mask bits 1, 2 and 4 keep the player's current X, Y and Z respectively
                int mask = msg.customCoordinateMask();
                // X and Z get .5 added while Y stays whole; for example, mask 0b101 with the
                // player at (10, 64, -3) and a request of (100, 70, 200) gives (10.5, 70, -2.5).
                yield checked(player.m_284548_(), new Vec3(
                        ((mask & 1) != 0 ? current.m_123341_() : requested.m_123341_()) + .5,
                        (mask & 2) != 0 ? current.m_123342_() : requested.m_123342_(),
                        ((mask & 4) != 0 ? current.m_123343_() : requested.m_123343_()) + .5));
            }
            case XAERO_WAYPOINT, FTB_CHUNKS, JOURNEYMAP ->
                    msg.dimension() == null || msg.pos() == null ? null : checked(player.f_8924_.m_129880_(msg.dimension()), Vec3.m_82539_(msg.pos()));
            case WAYSTONE -> {
                // Without the waystones mod loaded, the choice falls back to the player's respawn
                // point instead of failing.
                if (!ModList.get().isLoaded("waystones")) yield respawn(player);
                // Only the waystones listed for this player are searched, so a uid outside that
                // list yields null.
                S2CPortalDestinationsPacket.WaystoneEntry entry = WaystonesCompat.getPortalDestinations(player).stream()
                        .filter(value -> value.uid().equals(msg.waystoneUid())).findFirst().orElse(null);
                yield entry == null ? null : checked(player.f_8924_.m_129880_(entry.dimension()), Vec3.m_82539_(entry.pos()));
            }
            case CANCEL -> null;
        };
    }

    @Nullable
    private static Destination respawn(ServerPlayer player) {
        BlockPos pos = player.m_8961_();
        ServerLevel level = player.f_8924_.m_129880_(player.m_8963_());
        // A missing stored position or a null level skips straight to world spawn without sending
        // the message.
        if (pos != null && level != null) {
            Optional<Vec3> spawn = Player.m_36130_(level, pos, player.m_8962_(), false, false);
            if (spawn.isPresent()) return checked(level, spawn.get());
            // A stored spot that m_36130_ rejects is still used as-is when m_8964_ is true;
            // otherwise the player gets the not_valid message and world spawn is used.
            if (player.m_8964_()) return checked(level, Vec3.m_82539_(pos));
            player.m_5661_(Component.m_237115_("block.minecraft.spawn.not_valid"), true);
        }
        return worldSpawn(player);
    }

    @Nullable
    private static Destination worldSpawn(ServerPlayer player) {
        // World spawn is always taken from the Level.f_46428_ level, whichever level the player is
        // in.
        ServerLevel level = player.f_8924_.m_129880_(Level.f_46428_);
        return level == null ? null : checked(level, Vec3.m_82539_(level.m_220360_()));
    }

    @Nullable
    private static Destination checked(@Nullable ServerLevel level, Vec3 pos) {
        // The finiteness tests come first because NaN fails every comparison and would otherwise
        // pass the range checks. Y must be at least m_141937_ and below m_151558_ minus 2, so a Y
        // exactly two under m_151558_ is refused.
        if (level == null || !Double.isFinite(pos.f_82479_) || !Double.isFinite(pos.f_82480_) || !Double.isFinite(pos.f_82481_)
                || Math.abs(pos.f_82479_) > 2.999998E07 || Math.abs(pos.f_82481_) > 2.999998E07
                || pos.f_82480_ < level.m_141937_() || pos.f_82480_ >= level.m_151558_() - 2
                || !level.m_6857_().m_61937_(BlockPos.m_274446_(pos))) return null;
        return new Destination(level, pos);
    }
}
