/*
 * At the end of each client tick, compares the configured portal style with the last one sent on
 * the current connection and sends a CPPortalStyle when they differ. A new connection object,
 * including none, clears lastSent so the style goes out again after reconnecting. A send also
 * needs a player and the network channel reporting the remote side present.
 */
package com.welrelio.invincible_dmc.client.config;

import com.welrelio.invincible_dmc.entity.portal.PortalStyleSync;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPPortalStyle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sends the client's portal_particle_style to the server when it changes, and again on each new
 * connection, so the server knows the style of the doors and cues this player casts.
 */
@Mod.EventBusSubscriber(modid = "invincible_dmc", value = Dist.CLIENT)
public final class PortalStyleClientSync {
    private static ClientPacketListener lastConnection;
    private static YamatoClientConfig.PortalParticleStyle lastSent;

    private PortalStyleClientSync() {
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Waits until YamatoClientConfig is loaded, since its style value is read below.
        if (event.phase != TickEvent.Phase.END || !YamatoClientConfig.SPEC.isLoaded()) return;
        Minecraft minecraft = Minecraft.m_91087_();
        ClientPacketListener connection = minecraft.m_91403_();
        if (connection != lastConnection) {
            lastConnection = connection;
            lastSent = null;
        }
        YamatoClientConfig.PortalParticleStyle style = YamatoClientConfig.PORTAL_PARTICLE_STYLE.get();
        if (connection != null && minecraft.f_91074_ != null && style != lastSent
                && DMCNetwork.INSTANCE.isRemotePresent(connection.m_104910_())) {
            // Only ORIGINAL maps to PortalStyleSync.ORIGINAL; every other client style is sent as
            // PROCEDURAL.
            DMCNetwork.sendToServer(new CPPortalStyle(style == YamatoClientConfig.PortalParticleStyle.ORIGINAL
                    ? PortalStyleSync.ORIGINAL : PortalStyleSync.PROCEDURAL));
            // Recorded only after a send, so a tick that fails a precondition tries again next
            // tick.
            lastSent = style;
        }
    }
}
