/*
 * Client-side handler that plays the storm effect for a received packet in the currently loaded
 * client level. It returns without playing when no level is loaded or the scale is not finite.
 * Otherwise it clamps the scale to 0.8 through 1.2, so a sent 2.0 plays at 1.2.
 */
package com.welrelio.invincible_dmc.network.server;

import com.welrelio.invincible_dmc.client.effeks.StormEffek;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class S2CStormEffectHandler {
    private S2CStormEffectHandler() {
    }

    public static void handle(S2CStormEffectPacket packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || !Float.isFinite(packet.scale())) {
            return;
        }
        Vec3 position = Vec3.m_82512_(packet.pos());
        StormEffek.play(level, position.f_82479_, position.f_82480_, position.f_82481_, Mth.m_14036_(packet.scale(), 0.8F, 1.2F));
    }
}
