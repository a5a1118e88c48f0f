/*
 * Carries one player's combo state to the client: the player id, dimension, skill id, weapon id, a
 * selection sequence, four long counters, a ComboAuthority.Result, an NBT snapshot and two flags.
 * The message does no checking of its own. encode and decode only mirror each other, and handle
 * hands the record to ClientComboChannel.receive on the client's main thread, run only on the
 * physical client.
 */
package com.welrelio.invincible_dmc.network.server;

import com.welrelio.invincible_dmc.client.input.ClientComboChannel;
import com.welrelio.invincible_dmc.combo.ComboAuthority;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SPComboState(
        int playerId,
        ResourceLocation dimension,
        ResourceLocation skillId,
        int weaponId,
        int selectionSequence,
        long epoch,
        long revision,
        long sequence,
        long requestId,
        ComboAuthority.Result result,
        CompoundTag snapshot,
        boolean consumeDirection,
        boolean executionEffects) {
    public static void encode(SPComboState packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.playerId);
        buffer.m_130085_(packet.dimension);
        buffer.m_130085_(packet.skillId);
        buffer.writeInt(packet.weaponId);
        buffer.writeInt(packet.selectionSequence);
        // The four longs go out back to back as epoch, revision, sequence, then request id.
        // Nothing on the wire labels them, so swapping two on either side would silently exchange
        // their values.
        buffer.writeLong(packet.epoch);
        buffer.writeLong(packet.revision);
        buffer.writeLong(packet.sequence);
        buffer.writeLong(packet.requestId);
        // The result enum and the snapshot tag must keep these positions; decode reads them with
        // their matching calls right after the four longs.
        buffer.m_130068_(packet.result);
        buffer.m_130079_(packet.snapshot);
        buffer.writeBoolean(packet.consumeDirection);
        buffer.writeBoolean(packet.executionEffects);
    }

    public static SPComboState decode(FriendlyByteBuf buffer) {
        return new SPComboState(
                buffer.readInt(),
                buffer.m_130281_(),
                buffer.m_130281_(),
                buffer.readInt(),
                buffer.readInt(),
                buffer.readLong(),
                buffer.readLong(),
                buffer.readLong(),
                buffer.readLong(),
                buffer.m_130066_(ComboAuthority.Result.class),
                buffer.m_130260_(),
                buffer.readBoolean(),
                buffer.readBoolean());
    }

    public static void handle(SPComboState packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientComboChannel.receive(packet)));
        context.setPacketHandled(true);
    }
}
