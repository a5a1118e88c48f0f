/*
 * Client-to-server packet with one byte naming the sender's portal style; on the server thread, it
 * is recorded for that player through PortalStyleSync.setOwnerStyle.
 */
package com.welrelio.invincible_dmc.network.client;

import com.welrelio.invincible_dmc.entity.portal.PortalStyleSync;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** The portal style the sender's client uses (a PortalStyleSync style), for the doors and cues they cast. */
public record CPPortalStyle(byte style) {
    public static void encode(CPPortalStyle packet, FriendlyByteBuf buf) {
        // The field is already a byte, so writeByte and readByte carry it across unchanged,
        // negative values included.
        buf.writeByte(packet.style);
    }

    public static CPPortalStyle decode(FriendlyByteBuf buf) {
        return new CPPortalStyle(buf.readByte());
    }

    public static void handle(CPPortalStyle packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // The style is keyed by the sending player.
            if (context.getSender() != null) PortalStyleSync.setOwnerStyle(context.getSender(), packet.style);
        });
        context.setPacketHandled(true);
    }
}
