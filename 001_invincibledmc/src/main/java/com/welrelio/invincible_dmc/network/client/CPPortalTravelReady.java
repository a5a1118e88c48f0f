/*
 * Tells the server that the client is ready for a given portal travel session and revision in a
 * given dimension. The handler passes the whole message to PortalTravelManager.ready for the
 * sending player on the server thread.
 */
package com.welrelio.invincible_dmc.network.client;

import com.welrelio.invincible_dmc.entity.portal.PortalTravelManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

/** Tells the server that the client is ready for a portal travel session. */
public record CPPortalTravelReady(
        UUID session,
        int revision,
        ResourceKey<Level> dimension) {
    public static void encode(CPPortalTravelReady msg, FriendlyByteBuf buf) {
        // The fields are written as session, revision, then the dimension key's location; decode
        // reads them back in exactly this order.
        buf.m_130077_(msg.session);
        buf.m_130130_(msg.revision);
        buf.m_130085_(msg.dimension.m_135782_());
    }

    public static CPPortalTravelReady decode(FriendlyByteBuf buf) {
        return new CPPortalTravelReady(
                buf.m_130259_(),
                buf.m_130242_(),
                ResourceKey.m_135785_(Registries.f_256858_, buf.m_130281_()));
    }

    public static void handle(CPPortalTravelReady msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // A packet with no sender is dropped and nothing is logged.
            if (context.getSender() != null) {
                PortalTravelManager.ready(context.getSender(), msg);
            }
        });
        context.setPacketHandled(true);
    }
}
