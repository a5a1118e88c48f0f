/*
 * Checks how the client picks and drives a portal door's visual. door() spawns a PortalEntity on
 * the server and returns its client copy, and ClientPortalVisuals.effect maps that copy to either
 * a procedural rift or a sprite PortalParticle. cut() sends S2CPortalCutPacket cues that can prime
 * the rift a later door takes. Further tests cover the style chosen in the client config reaching
 * the server, and the rift drawing through its shaders or through a CPU fallback. Doors are always
 * removed on the server, followed by a tick, so their client effect is released.
 */
package com.welrelio.invincible_dmc.client.particles.portal;

import static org.junit.jupiter.api.Assertions.*;

import com.welrelio.invincible_dmc.client.particles.VergilSlashSequenceAltParticle;
import com.welrelio.invincible_dmc.client.particles.VergilSlashSequenceParticle;
import com.welrelio.invincible_dmc.client.config.YamatoClientConfig;
import com.welrelio.invincible_dmc.entity.DMCEntities;
import com.welrelio.invincible_dmc.entity.portal.PortalEntity;
import com.welrelio.invincible_dmc.entity.portal.PortalStyleSync;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.server.S2CPortalCutPacket;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.PacketDistributor;
import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PortalVisualsTest {
    private static final Minecraft MC = Minecraft.m_91087_();

    @BeforeAll
    static void boot() {
        Main.start();
    }

    /** A door spawned on the server, as its client copy. */
    private static PortalEntity door(Vec3 at, UUID owner) {
        // Created in the player's server level; three ticks carry the spawn to the client level,
        // where the copy is looked up by entity id.
        PortalEntity door = DMCEntities.PORTAL.get().m_20615_(Main.player().m_284548_());
        door.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        door.setOwner(owner);
        Main.player().m_284548_().m_7967_(door);
        Main.tick(3);
        return (PortalEntity) MC.f_91073_.m_6815_(door.m_19879_());
    }

    private static void remove(PortalEntity door) {
        // Removal goes through the server entity, and one tick carries it to the client.
        Main.player().m_284548_().m_6815_(door.m_19879_()).m_146870_();
        Main.tick();
    }

    private static void cut(int stage, boolean procedural, Vec3 center) {
        ServerPlayer player = Main.player();
        DMCNetwork.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                new S2CPortalCutPacket(player.m_19879_(), player.m_20148_(), (byte) stage, procedural, center, 0F));
        Main.tick();
    }

    @Test
    void aDoorOnTheClientGetsTheEffectOfItsStyleUntilItLeaves() {
        Vec3 at = Main.player().m_20182_().m_82520_(0, 0, 6);
        PortalEntity door = door(at, null);
        var rift = (ProceduralEndPortalParticle) ClientPortalVisuals.effect(door);
        // A door with no owner gets the procedural rift, centred 1.35 above the door's position.
        assertTrue(ClientPortalVisuals.ready(door) && rift.center(0F).equals(at.m_82520_(0, 1.35, 0)));
        // An ORIGINAL-style travel door: the sprite door in the particle engine, drawn by the cinematic only.
        ((PortalEntity) Main.player().m_284548_().m_6815_(door.m_19879_())).configureArrival(UUID.randomUUID(), (byte) 1, true);
        Main.tick();
        var sprite = (PortalParticle) ClientPortalVisuals.effect(door);
        assertTrue(MC.f_91061_.particles().contains(sprite) && !rift.m_107276_() && sprite.cinematicEntity() == door);
        BufferBuilder buffer = new BufferBuilder();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        // An ordinary particle render writes nothing for this door. Only renderDirect, used by the
        // cinematic, writes its single quad.
        sprite.m_5744_(buffer, MC.f_91063_.m_109153_(), 0F);
        assertTrue(buffer.vertices().isEmpty());
        sprite.renderDirect(buffer, MC.f_91063_.m_109153_(), 0F);
        assertEquals(4, buffer.vertices().size());
        buffer.m_231175_();
        remove(door);
        assertNull(ClientPortalVisuals.effect(door));
        assertFalse(sprite.m_107276_());
    }

    @Test
    void theClientsPortalStyleReachesTheServerAndGivesItsDoorsThatStyle() {
        UUID owner = Main.player().m_20148_();
        // Two ticks carry the ORIGINAL setting to the server, so a door owned by this player uses
        // the original style.
        YamatoClientConfig.PORTAL_PARTICLE_STYLE.set(YamatoClientConfig.PortalParticleStyle.ORIGINAL);
        Main.tick(2);
        PortalEntity door = door(Main.player().m_20182_().m_82520_(0, 0, 6), owner);
        assertTrue(door.usesOriginalPortalStyle() && ClientPortalVisuals.effect(door) instanceof PortalParticle);
        remove(door);
        YamatoClientConfig.PORTAL_PARTICLE_STYLE.set(YamatoClientConfig.PortalParticleStyle.END_PORTAL);
        Main.tick(2);
        // Switching back to END_PORTAL records PROCEDURAL as the owner's style on the server.
        assertEquals(PortalStyleSync.PROCEDURAL, PortalStyleSync.getOwnerStyle(Main.player()));
    }

    private static void assertFresh(Vec3 at, UUID owner) {
        PortalEntity door = door(at, owner);
        // A rift time under 0.2 shows that no earlier cue primed this door.
        assertTrue(((ProceduralEndPortalParticle) ClientPortalVisuals.effect(door)).time(0F) < 0.2F);
        remove(door);
    }

    @Test
    void cutCuesPrimeOpenAndCloseTheRiftTheDoorThenTakes() {
        UUID owner = Main.player().m_20148_();
        Vec3 at = Main.player().m_20182_().m_82520_(0, 0, 8);
        Vec3 center = at.m_82520_(0, 1.35, 0);
        // Stages 0 and 1 cut the rift, and four more ticks pass before any door exists.
        cut(0, true, center);
        cut(1, true, center);
        Main.tick(4);
        PortalEntity door = door(at, owner);
        var rift = (ProceduralEndPortalParticle) ClientPortalVisuals.effect(door);
        // Primed by the cue well before the door came: both cuts done, opening under way.
        assertTrue(rift.time(0F) >= 0.45F && rift.firstCutProgress(0F) == 1F && rift.secondCutProgress(0F) == 1F);
        assertTrue(rift.opening(0F) > 0.4F && !rift.isClosing());
        remove(door);
        // Closed cues and cues past their 100 ticks leave a later door a fresh rift.
        cut(0, true, center);
        // Stage 2 closes the cue, so the next door starts fresh.
        cut(2, true, center);
        assertFresh(at, owner);
        cut(0, true, center);
        // An open cue left for 100 ticks expires.
        Main.tick(100);
        assertFresh(at, owner);
        // Sprite-style cuts slash the legacy door instead.
        cut(0, false, center);
        assertTrue(MC.f_91061_.particles().stream().anyMatch(VergilSlashSequenceAltParticle.class::isInstance));
        cut(1, false, center);
        assertTrue(MC.f_91061_.particles().stream().anyMatch(VergilSlashSequenceParticle.class::isInstance));
    }

    @Test
    void framesRunThePortalPassesAndTheRiftDrawsWithItsShadersOrCpuGeometry() {
        Vec3 at = Main.player().m_20182_().m_82520_(0, 0, 6);
        PortalEntity door = door(at, null);
        var rift = (ProceduralEndPortalParticle) ClientPortalVisuals.effect(door);
        // Twenty ticks let the rift's time advance before drawing.
        Main.tick(20);
        List<Tesselator.Batch> drawn = Tesselator.m_85913_().drawn();
        drawn.clear();
        // The frame draws the door through its (no-op) renderer; without a GPU there is no copy of the scene depth, so
        // the after-post pass draws nothing.
        MC.f_91063_.render(0F);
        assertTrue(drawn.isEmpty());
        Vec3 eye = MC.f_91074_.m_20182_().m_82520_(0, 1.62, 0);
        // Drawn with an identity matrix from an eye 1.62 above the player's feet: one dark pass,
        // then two energy passes.
        ProceduralPortalRenderer.drawIsolated(rift, new Matrix4f(), eye, 0F);
        assertEquals(List.of("invincible_dmc:portal_dark", "invincible_dmc:portal_energy", "invincible_dmc:portal_energy"),
                drawn.stream().map(batch -> batch.shader().toString()).toList());
        // The last pass is 152 quads, 152 × 4 = 608 vertices.
        assertEquals(List.of(4, 4, 152 * 4), drawn.stream().map(batch -> batch.vertices().size()).toList());
        float[] params = (float[]) ((Uniform) drawn.get(0).shader().m_173356_("PortalParams")).value();
        // PortalParams holds the rift's time, then 1, 1 and 0.
        assertArrayEquals(new float[] {rift.time(0F), 1F, 1F, 0F}, params);
        // When the shaders fail to load, the rift falls back to a fan of the outline on the CPU.
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // A shader loader that always throws makes loading fail, so the rift falls back to
        // position_color with 152 × 8 = 1216 vertices.
        modBus.post(new RegisterShadersEvent(location -> { throw new IOException("missing " + location); }));
        drawn.clear();
        ProceduralPortalRenderer.drawIsolated(rift, new Matrix4f(), eye, 0F);
        assertEquals("position_color", drawn.get(0).shader().toString());
        assertEquals(152 * 8, drawn.get(0).vertices().size());
        // Posting again with the game's resource manager restores the shaders for the tests that
        // follow.
        modBus.post(new RegisterShadersEvent(MC.m_91098_()));
        remove(door);
    }
}
