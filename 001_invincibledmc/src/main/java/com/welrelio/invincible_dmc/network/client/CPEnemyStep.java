/*
 * Client-to-server packet carrying one entity id; the handler resolves it in the sender's level on
 * the server thread and passes a living target to StyleRankEvents.enemyStep.
 */
package com.welrelio.invincible_dmc.network.client;

import com.welrelio.invincible_dmc.combat.style.StyleRankEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;

/** Tells the server the player enemy-stepped off an entity (by network id), for the style bonus. */
public record CPEnemyStep(int targetId) {
    /**
     * Written with m_130130_ and read back with m_130242_; the two must stay paired.
     */
    public static void encode(CPEnemyStep msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.targetId);
    }

    public static CPEnemyStep decode(FriendlyByteBuf buf) {
        return new CPEnemyStep(buf.m_130242_());
    }

    /** Whether the target counts is StyleRankEvents' call. */
    public static void handle(CPEnemyStep msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // enqueueWork moves the entity lookup onto the server thread instead of the network thread
        // that delivered the packet.
        context.enqueueWork(() -> {
            // An id that names nothing, or an entity that is not living, drops the packet
            // silently; the client chooses the id, so this check decides what reaches the style
            // code.
            if (context.getSender() != null
                    && context.getSender().m_9236_().m_6815_(msg.targetId) instanceof LivingEntity target) {
                StyleRankEvents.enemyStep(context.getSender(), target);
            }
        });
        // The packet is marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }
}
