/*
 * Spawns both Vergil slash particle kinds relative to the camera and checks what they render, how
 * their frames advance with ticks, when they expire and where spawning is refused. A shader-pack
 * render profile is switched on through the Iris API to compare with the vanilla output, and
 * finally turns it back off. The boot marks oculus as loaded only while
 * SlashParticleRenderProfile.current() is first called, and unloads it straight after.
 */
package com.welrelio.invincible_dmc.client.particles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.List;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import org.joml.Quaternionf;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VergilSlashParticlesTest {
    @BeforeAll
    static void boot() {
        Main.start();
        // This run has Oculus installed; the compat class reads that once, when it loads.
        ModList.get().markLoaded("oculus");
        // Calling current() while oculus is marked loaded lets that one-time read see it, so the
        // later profile changes follow the Iris API flags.
        SlashParticleRenderProfile.current();
        ModList.get().markUnloaded("oculus");
        Main.tick();
    }

    private static List<Particle> particles() {
        return Minecraft.m_91087_().f_91061_.particles();
    }

    /** Spawns the slash (or the Alt one) dz ahead of and dy above the camera; returns what was added. */
    private static List<Particle> spawn(ClientLevel level, boolean alt, double dy, double dz) {
        // Snapshots the engine's list first and returns only particles that were not in it,
        // leaving out anything from earlier steps.
        List<Particle> before = List.copyOf(particles());
        Vec3 at = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82520_(0.0D, dy, dz);
        if (alt) VergilSlashSequenceAltParticle.spawn(level, at.f_82479_, at.f_82480_, at.f_82481_, new Quaternionf(), 2.0F, 3.0F);
        else VergilSlashSequenceParticle.spawn(level, at.f_82479_, at.f_82480_, at.f_82481_, new Quaternionf(), 2.0F);
        return particles().stream().filter(particle -> !before.contains(particle)).toList();
    }

    private static List<BufferBuilder.Vertex> render(Particle particle) {
        BufferBuilder buffer = new BufferBuilder(256);
        particle.m_5744_(buffer, Minecraft.m_91087_().f_91063_.m_109153_(), 0.0F);
        return buffer.vertices();
    }

    @Test
    void aSpawnedSlashPlaysItsFramesAndDrawsItsLayersPerProfile() {
        Particle slash = spawn(Minecraft.m_91087_().f_91073_, false, -0.5D, 3.0D).get(0);
        assertInstanceOf(VergilSlashSequenceParticle.class, slash);

        // Vanilla: halo first, then layers -2..2 with the centre opaque and the sides faint.
        List<BufferBuilder.Vertex> first = render(slash);
        // 24 vertices are six quads: the halo plus five layers.
        assertEquals(24, first.size());
        assertEquals(List.of(0.42F, 0.55F, 0.72F, 0.22F), List.of(first.get(0).red, first.get(0).green, first.get(0).blue, first.get(0).alpha));
        assertEquals(List.of(0.05F, 0.05F, 1.0F, 0.05F, 0.05F), List.of(first.get(4).alpha, first.get(8).alpha, first.get(12).alpha, first.get(16).alpha, first.get(20).alpha));
        // 15728880 is packed full-bright light, (15 << 4) | (15 << 20).
        assertEquals(15728880, first.get(12).light);
        // The centre quad sits on the spawn point, relative to the camera.
        assertEquals(3.0D, first.subList(12, 16).stream().mapToDouble(v -> v.z).average().orElseThrow(), 1.0E-5D);
        assertEquals(-0.5D, first.subList(12, 16).stream().mapToDouble(v -> v.y).average().orElseThrow(), 1.0E-5D);

        // 1.5 frames a tick: four ticks later frame 6 shows (sprites are adjacent 1/1024 atlas slots).
        Main.tick(4);
        float minU0 = (float) first.stream().mapToDouble(v -> v.u).min().orElseThrow();
        float minU4 = (float) render(slash).stream().mapToDouble(v -> v.u).min().orElseThrow();
        // 4 ticks × 1.5 frames = 6 frames. The shift in minimum U times 1024 counts whole sprite
        // slots.
        assertEquals(6, Math.round((minU4 - minU0) * 1024.0F));

        // Under a shader pack: no halo, a dimmer tinted core, pack(14, 14) light; nothing in its shadow pass.
        IrisApi.getInstance().setShaderPackInUse(true);
        try {
            List<BufferBuilder.Vertex> shaded = render(slash);
            // 20 vertices are the five layers without a halo, so the centre quad now starts at
            // index 8.
            assertEquals(20, shaded.size());
            BufferBuilder.Vertex centre = shaded.get(8);
            // The core alpha is 0.82 × 0.76 ≈ 0.62.
            assertEquals(List.of(0.82F, 0.88F, 1.0F, 0.82F * 0.76F), List.of(centre.red, centre.green, centre.blue, centre.alpha));
            assertEquals(LightTexture.m_109885_(14, 14), centre.light);
            IrisApi.getInstance().setRenderingShadowPass(true);
            assertTrue(render(slash).isEmpty());
        } finally {
            IrisApi.getInstance().setRenderingShadowPass(false);
            IrisApi.getInstance().setShaderPackInUse(false);
        }

        // 22 frames at 1.5 a tick last 15 ticks, then the particle is gone.
        Main.tick(12);
        assertFalse(particles().contains(slash));
    }

    @Test
    void slashesSpawnOnlyNearTheCameraInTheClientLevel() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // 64.1 blocks ahead is refused while 63.9 is accepted, and a ClientLevel other than the
        // client's own gets nothing.
        assertTrue(spawn(level, true, 0.0D, 64.1D).isEmpty());
        assertTrue(spawn(new ClientLevel(Level.f_46429_), false, 0.0D, 3.0D).isEmpty());
        Particle alt = spawn(level, true, 0.0D, 63.9D).get(0);
        assertInstanceOf(VergilSlashSequenceAltParticle.class, alt);
        // 42 frames at 3 a tick last 14 ticks.
        Main.tick(14);
        assertTrue(particles().contains(alt));
        Main.tick();
        assertFalse(particles().contains(alt));
    }
}
