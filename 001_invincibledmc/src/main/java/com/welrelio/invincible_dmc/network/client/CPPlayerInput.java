/*
 * Sends the client's input snapshot to the server: whether input is active, the held-key value and
 * four press sequence counters, one per combo key. On the server thread, the handler stores them
 * for the sending player through PlayerInputState.update.
 */
package com.welrelio.invincible_dmc.network.client;

import com.welrelio.invincible_dmc.client.input.PlayerInputState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * The keys the client holds (PlayerInputState's slots) and the press sequence of each of the four
 * combo keys, sent whenever they change.
 */
public record CPPlayerInput(boolean active, int held, long[] comboPressSequences) {
    public static void encode(CPPlayerInput packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.active).m_130130_(packet.held);
        // Exactly four longs are written, so the array must hold at least four entries, and any
        // entries beyond the fourth are not sent.
        for (int i = 0; i < 4; i++) buf.m_130103_(packet.comboPressSequences[i]);
    }

    public static CPPlayerInput decode(FriendlyByteBuf buf) {
        boolean active = buf.readBoolean();
        int held = buf.m_130242_();
        long[] sequences = new long[4];
        // Decode mirrors encode field for field, reading the boolean, the held value and then four
        // longs; changing the count on one side alone misreads the stream.
        for (int i = 0; i < 4; i++) sequences[i] = buf.m_130258_();
        return new CPPlayerInput(active, held, sequences);
    }

    public static void handle(CPPlayerInput packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (context.getSender() != null) {
                // Without a sender there is no player to update, so the packet is ignored.
                PlayerInputState.update(context.getSender(), packet.active, packet.held, packet.comboPressSequences);
            }
        });
        context.setPacketHandled(true);
    }
}
