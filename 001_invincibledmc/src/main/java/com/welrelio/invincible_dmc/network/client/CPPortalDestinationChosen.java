/*
 * Carries a client's choice of where a portal door should send the player. The record holds the
 * destination type plus whichever of waystone id, dimension and position that type uses, the
 * door's entity id and a coordinate mask. On the server thread, the handler finds the door in the
 * sender's level. It then either calls PortalTravelManager.cancelPreparation for CANCEL or hands
 * the whole record to PortalTravelManager.begin, which reads the remaining fields.
 */
package com.welrelio.invincible_dmc.network.client;

import com.welrelio.invincible_dmc.entity.portal.PortalDestinationType;
import com.welrelio.invincible_dmc.entity.portal.PortalEntity;
import com.welrelio.invincible_dmc.entity.portal.PortalTravelManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The destination a player chose for the portal door portalId. Mask bits 1, 2 and 4 of
 * customCoordinateMask keep the player's current X, Y and Z for CUSTOM_COORDINATES.
 */
public record CPPortalDestinationChosen(PortalDestinationType type, @Nullable UUID waystoneUid, @Nullable ResourceKey<Level> dimension,
        @Nullable BlockPos pos, int portalId, int customCoordinateMask) {
    /**
     * Convenience constructor with a mask of 0, so none of the player's current coordinates is
     * kept.
     */
    public CPPortalDestinationChosen(PortalDestinationType type, @Nullable UUID waystoneUid, @Nullable ResourceKey<Level> dimension, @Nullable BlockPos pos, int portalId) {
        this(type, waystoneUid, dimension, pos, portalId, 0);
    }

    /** Nullable fields are written as a presence flag, then the value. */
    public static void encode(CPPortalDestinationChosen msg, FriendlyByteBuf buf) {
        // The enum goes first, then three optional fields each behind a boolean, then the two
        // ints; decode reads them back in exactly this order.
        buf.m_130068_(msg.type);
        buf.writeBoolean(msg.waystoneUid != null);
        if (msg.waystoneUid != null) buf.m_130077_(msg.waystoneUid);
        buf.writeBoolean(msg.dimension != null);
        // Only the value of m_135782_ is written; decode rebuilds the key under
        // Registries.f_256858_.
        if (msg.dimension != null) buf.m_130085_(msg.dimension.m_135782_());
        buf.writeBoolean(msg.pos != null);
        if (msg.pos != null) buf.m_130064_(msg.pos);
        buf.m_130130_(msg.portalId);
        buf.m_130130_(msg.customCoordinateMask);
    }

    public static CPPortalDestinationChosen decode(FriendlyByteBuf buf) {
        PortalDestinationType type = buf.m_130066_(PortalDestinationType.class);
        // A false flag yields null, so a field the client left out stays absent here.
        UUID waystone = buf.readBoolean() ? buf.m_130259_() : null;
        ResourceKey<Level> dimension = buf.readBoolean() ? ResourceKey.m_135785_(Registries.f_256858_, buf.m_130281_()) : null;
        BlockPos pos = buf.readBoolean() ? buf.m_130135_() : null;
        // Java evaluates arguments left to right, so the first m_130242_ read is portalId and the
        // second is customCoordinateMask, matching encode.
        return new CPPortalDestinationChosen(type, waystone, dimension, pos, buf.m_130242_(), buf.m_130242_());
    }

    /**
     * The door is looked up by id in the sender's level; a packet naming no door there is
     * dropped. CANCEL withdraws a preparing session, any other choice begins travel.
     */
    public static void handle(CPPortalDestinationChosen msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // An id that names no PortalEntity in the sender's level, such as a door in another
            // dimension, ends the work with nothing done.
            if (context.getSender() == null || !(context.getSender().m_284548_().m_6815_(msg.portalId) instanceof PortalEntity door)) return;
            // Every other type goes to begin with the optional fields it carries; for the mask, 5
            // sets bits 1 and 4, which keeps the player's X and Z but not Y.
            if (msg.type == PortalDestinationType.CANCEL) PortalTravelManager.cancelPreparation(context.getSender(), door);
            else PortalTravelManager.begin(context.getSender(), door, msg);
        });
        context.setPacketHandled(true);
    }
}
