/*
 * Sends a ComboCommand from client to server; ComboCommand owns the byte layout, and handle passes
 * the decoded command to ComboCommandServer.receive for the sending player on the server thread.
 */
package com.welrelio.invincible_dmc.network.client;

import com.welrelio.invincible_dmc.combo.ComboCommand;
import com.welrelio.invincible_dmc.combo.ComboCommandServer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record CPComboCommand(ComboCommand command) {
    public static void encode(CPComboCommand packet, FriendlyByteBuf buf) {
        packet.command.encode(buf);
    }

    public static CPComboCommand decode(FriendlyByteBuf buf) {
        return new CPComboCommand(ComboCommand.decode(buf));
    }

    public static void handle(CPComboCommand packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // Packets without a sending player are ignored silently, with no log line.
            if (context.getSender() != null) {
                ComboCommandServer.receive(context.getSender(), packet.command);
            }
        });
        context.setPacketHandled(true);
    }
}
