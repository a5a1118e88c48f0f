/*
 * Tells the client to show clash feedback for one entity. The message carries its dimension,
 * numeric id and UUID, a start tick, the ClashSettings and whether to focus the camera. handle
 * passes the decoded record unchanged to ClashFeedbackClient.handle on the client's main thread.
 */
package com.welrelio.invincible_dmc.network.server;

import com.welrelio.invincible_dmc.client.camera.ClashFeedbackClient;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ClashSettings;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SPClashFeedback(ResourceLocation dimension, int entityId, UUID entityUuid, long startTick, ClashSettings settings, boolean focusCamera) {
    /**
     * Order is dimension, entity id, UUID, start tick, the settings' own encoding, then the camera
     * flag. ClashSettings.decode must consume exactly what settings.encode wrote, or the trailing
     * boolean is read from the wrong bytes.
     */
    public static void encode(SPClashFeedback packet, FriendlyByteBuf buffer) {
        buffer.m_130085_(packet.dimension); buffer.m_130130_(packet.entityId); buffer.m_130077_(packet.entityUuid);
        buffer.writeLong(packet.startTick); packet.settings.encode(buffer); buffer.writeBoolean(packet.focusCamera);
    }

    public static SPClashFeedback decode(FriendlyByteBuf buffer) {
        return new SPClashFeedback(buffer.m_130281_(), buffer.m_130242_(), buffer.m_130259_(), buffer.readLong(), ClashSettings.decode(buffer), buffer.readBoolean());
    }

    public static void handle(SPClashFeedback packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClashFeedbackClient.handle(packet)));
        context.setPacketHandled(true);
    }
}
