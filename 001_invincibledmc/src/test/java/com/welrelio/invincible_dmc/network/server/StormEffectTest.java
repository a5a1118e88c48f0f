/*
 * Sends S2CStormEffectPacket to the server player, ticks once, and checks the emitters the client
 * started. The storm effek should appear at the block centre with no rotation and a scale clamped
 * into 0.8 to 1.2. A NaN or negative-infinite scale, or EffekConfig.STORM switched off, should
 * start nothing.
 */
package com.welrelio.invincible_dmc.network.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrelio.invincible_dmc.client.effeks.EffekConfig;
import com.welrelio.invincible_dmc.network.DMCNetwork;

import java.util.List;

import mod.chloeprime.aaaparticles.api.common.AAALevel;
import mod.chloeprime.aaaparticles.api.common.ParticleEmitterInfo;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StormEffectTest {
    @BeforeAll
    static void boot() {
        Main.start();
    }

    /** Sends the packet to the player and returns the emitters the client started on its next tick. */
    private static List<ParticleEmitterInfo> sendStorm(BlockPos pos, float scale) {
        // Only emitters appended after this size count, and List.copyOf takes them before later
        // ticks change the list.
        int before = AAALevel.playing().size();
        DMCNetwork.INSTANCE.send(PacketDistributor.PLAYER.with(Main::player), new S2CStormEffectPacket(pos, scale));
        Main.tick();
        return List.copyOf(AAALevel.playing().subList(before, AAALevel.playing().size()));
    }

    @Test
    void theStormPacketPlaysTheStormEffekAtTheBlockCentre() {
        List<ParticleEmitterInfo> played = sendStorm(new BlockPos(3, 64, -2), 5.0F);
        assertEquals(1, played.size());
        ParticleEmitterInfo storm = played.get(0);
        assertEquals("invincible_dmc:storm", storm.effek.toString());
        // Each block coordinate plus 0.5: (3, 64, -2) gives (3.5, 64.5, -1.5).
        assertEquals(List.of(3.5D, 64.5D, -1.5D), List.of(storm.x, storm.y, storm.z));
        assertEquals(List.of(0.0F, 0.0F, 0.0F), List.of(storm.rotX, storm.rotY, storm.rotZ));
        // A scale of 5 comes out as 1.2, the upper bound.
        assertEquals(1.2F, storm.scaleX);
    }

    @Test
    void theScaleIsClampedAndABadScaleOrADisabledEffekPlaysNothing() {
        // 0.1 rises to the lower bound of 0.8, and 1.0 passes unchanged.
        assertEquals(0.8F, sendStorm(BlockPos.f_121853_, 0.1F).get(0).scaleY);
        assertEquals(1.0F, sendStorm(BlockPos.f_121853_, 1.0F).get(0).scaleZ);
        // Non-finite scales play nothing rather than being clamped.
        assertTrue(sendStorm(BlockPos.f_121853_, Float.NaN).isEmpty());
        assertTrue(sendStorm(BlockPos.f_121853_, Float.NEGATIVE_INFINITY).isEmpty());
        EffekConfig.STORM.set(false);
        try {
            assertTrue(sendStorm(BlockPos.f_121853_, 1.0F).isEmpty());
        } finally {
            // Restored in finally so a failure here does not leave the effek off for later cases.
            EffekConfig.STORM.set(true);
        }
    }
}
