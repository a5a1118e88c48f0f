/*
 * Carries a player's clash settings from client to server; ClashSettings owns the byte layout
 * through its own encode and decode, and handle applies the settings for the sending player on the
 * server thread.
 */
package com.welrelio.invincible_dmc.network.client;

import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ClashPreferences;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.ClashSettings;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record CPClashPreferences(ClashSettings settings) {
    public static void encode(CPClashPreferences packet, FriendlyByteBuf buf) {
        packet.settings.encode(buf);
    }

    public static CPClashPreferences decode(FriendlyByteBuf buf) {
        return new CPClashPreferences(ClashSettings.decode(buf));
    }

    public static void handle(CPClashPreferences packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // The update runs later on the main server thread via enqueueWork, and a packet with
            // no sending player is dropped without any effect.
            if (context.getSender() != null) {
                ClashPreferences.update(context.getSender(), packet.settings);
            }
        });
        // Marked handled immediately, before the queued work has run.
        context.setPacketHandled(true);
    }
}
