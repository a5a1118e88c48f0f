/*
 * Server-to-client message holding a block position and a float scale for the storm effect. encode
 * writes the position before the scale and decode reads them in that order. handle queues
 * S2CStormEffectHandler.handle on the main thread, only on the physical client. This record does
 * no validation itself, leaving the finite check and clamping to the handler.
 */
package com.welrelio.invincible_dmc.network.server;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2CStormEffectPacket(BlockPos pos, float scale) {
    public static void encode(S2CStormEffectPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.pos);
        buffer.writeFloat(packet.scale);
    }

    public static S2CStormEffectPacket decode(FriendlyByteBuf buffer) {
        return new S2CStormEffectPacket(buffer.m_130135_(), buffer.readFloat());
    }

    public static void handle(S2CStormEffectPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> S2CStormEffectHandler.handle(packet)));
        context.setPacketHandled(true);
    }
}
