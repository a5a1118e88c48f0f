/*
 * Sends a player's style rank and gauge to the client for StyleRankClientState.apply, queued on
 * the main thread. The compact constructor normalises every instance, whether built on the server
 * or by decode. It stores the ordinal of the rank that StyleRank.byId returns, and lets that rank
 * clamp the gauge.
 */
package com.welrelio.invincible_dmc.network.server;

import com.welrelio.invincible_dmc.client.gui.style.StyleRankClientState;
import com.welrelio.invincible_dmc.combat.style.StyleRank;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SPStyleRank(int playerId, ResourceLocation dimension, int rankId, float gauge) {
    public SPStyleRank {
        StyleRank rank = StyleRank.byId(rankId);
        // The gauge survives, clamped by the rank, only when rankId already equals the resolved
        // rank's ordinal. If byId maps the id to a different rank, the gauge becomes 0.0.
        gauge = rankId == rank.ordinal() ? rank.clampGauge(gauge) : 0.0F;
        rankId = rank.ordinal();
    }

    public static void encode(SPStyleRank packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.playerId);
        buffer.m_130085_(packet.dimension);
        // The rank goes out as a single byte and returns through readUnsignedByte, so only ids 0
        // to 255 come back unchanged.
        buffer.writeByte(packet.rankId);
        buffer.writeFloat(packet.gauge);
    }

    public static SPStyleRank decode(FriendlyByteBuf buffer) {
        return new SPStyleRank(
                buffer.m_130242_(),
                buffer.m_130281_(),
                buffer.readUnsignedByte(),
                buffer.readFloat());
    }

    public static void handle(SPStyleRank packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> StyleRankClientState.apply(packet)));
        context.setPacketHandled(true);
    }
}
