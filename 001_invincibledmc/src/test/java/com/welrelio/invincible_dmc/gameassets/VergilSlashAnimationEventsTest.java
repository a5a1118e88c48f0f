/*
 * Plays a one-second animation with a single Root joint on player patches and checks its two slash
 * time events. Each event adds one particle, placed from the animated root joint and the player's
 * facing, and only on the client. The second case starts VergilSkill's combo through the first key
 * and checks the particle from its first slash. Both cases count from the client particle list's
 * size before each run.
 */
package com.welrelio.invincible_dmc.gameassets;

import com.welrelio.invincible_dmc.InvincibleMod_DMC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.welrelio.invincible_dmc.client.input.ComboInputSampler;
import com.welrelio.invincible_dmc.client.particles.VergilSlashSequenceAltParticle;
import com.welrelio.invincible_dmc.client.particles.VergilSlashSequenceParticle;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.VergilSkill;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import yesman.epicfight.api.asset.AssetAccessor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

class VergilSlashAnimationEventsTest {
    @BeforeAll
    static void boot() {
        Main.start();
        Main.tick();
    }

    /** Root joint 1 block up, animated 2 blocks backwards (model +z) over one second; the slash events at frame 8 (0.133 s). */
    private static <T extends LivingEntity> LivingEntityPatch<T> playSlashes(T entity) {
        LivingEntityPatch<T> patch = new LivingEntityPatch<>(entity, new Armature(new Joint("Root", 0, new OpenMatrix4f().translate(new Vec3f(0.0F, 1.0F, 0.0F)))));
        // Keyframes at 0 s and 1 s move the root from 0 to 2 along model +z, so at 0.15 s it is 2
        // × 0.15 = 0.3 back.
        StaticAnimation animation = new StaticAnimation(1.0F, Map.of("Root", new TransformSheet(new float[] {0.0F, 1.0F},
                new Vec3f[] {new Vec3f(0.0F, 0.0F, 0.0F), new Vec3f(0.0F, 0.0F, 2.0F)})))
                .addEvents(VergilSlashAnimationEvents.spawnVergilSlashSequence(8, 2.0F, 1.0D, 0.5D, 0.5D, 1.5F),
                        VergilSlashAnimationEvents.spawnVergilSlashSequenceAlt(8, 2.0F, 1.5F));
        patch.getAnimator().playAnimation(AssetAccessor.of(InvincibleMod_DMC.rl("test/slash"), animation), 0.0F);
        return patch;
    }

    @Test
    void timeEventsSpawnTheSlashesAtTheAnimatedRootJoint() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        float yRot = player.m_146908_();
        List<Particle> particles = Minecraft.m_91087_().f_91061_.particles();
        int before = particles.size();
        // Yaw 90 gives the facing -x that the expected offsets assume; the old yaw is saved first
        // and put back in finally even if an assertion fails.
        player.m_146922_(90.0F);
        try {
            LivingEntityPatch<LocalPlayer> patch = playSlashes(player);
            patch.tick();
            patch.tick();
            // With 0.05 s per tick, as the 0.15 s below implies, two ticks reach only 0.1 s, short
            // of the events; the third reaches 0.15 s and both fire together.
            assertEquals(before, particles.size());
            patch.tick();
            assertEquals(before + 2, particles.size());
            // The server player's side of the same animation spawns nothing: the events are client-side.
            LivingEntityPatch<?> server = playSlashes(Main.player());
            // Five ticks take the server patch to 0.25 s, past the event time, so an unchanged
            // count is not just the events not yet being due.
            for (int i = 0; i < 5; i++) server.tick();
            assertEquals(before + 2, particles.size());
        } finally {
            player.m_146922_(yRot);
        }
        // At 0.15 s the root is 1 up and 0.3 behind; facing -x that is +x. Then 1 forward (-x), 0.5 right negated (-z), 0.5 up.
        Vec3 feet = player.m_20182_();
        // The particles are expected in the order their events were added.
        Particle slash = particles.get(before);
        assertInstanceOf(VergilSlashSequenceParticle.class, slash);
        assertEquals(List.of(-0.7D, 1.5D, -0.5D), offset(slash, feet));
        Particle alt = particles.get(before + 1);
        assertInstanceOf(VergilSlashSequenceAltParticle.class, alt);
        // The alt lands on the bare animated root joint, with no forward, side or up offset of its
        // own.
        assertEquals(List.of(0.3D, 1.0D, 0.0D), offset(alt, feet));
    }

    @Test
    void aYamatoSlashAddsItsSlashParticleOnTheClient() {
        List<PlayerPatch<?>> patches = List.of(EpicFightCapabilities.getEntityPatch(Main.player(), PlayerPatch.class),
                EpicFightCapabilities.getEntityPatch(Minecraft.m_91087_().f_91074_, PlayerPatch.class));
        patches.forEach(patch -> patch.getSkill(SkillSlots.WEAPON_INNATE).setSkill(new VergilSkill()));
        List<Particle> particles = Minecraft.m_91087_().f_91061_.particles();
        int before = particles.size();
        try {
            // KEY_1 starts combo A on the server; the client's copy plays its first slash, whose event spawns the particle.
            ComboInputSampler.KEYS[0].m_7249_(true);
            Main.tick();
            ComboInputSampler.KEYS[0].m_7249_(false);
            // Eight further ticks give the client's first slash time to reach its particle event.
            Main.tick(8);
            assertEquals(before + 1, particles.size());
            assertInstanceOf(VergilSlashSequenceParticle.class, particles.get(before));
            // A block ahead of the player's feet at chest height.
            assertEquals(1.0D, offset(particles.get(before), Minecraft.m_91087_().f_91074_.m_20182_()).get(1));
        } finally {
            // Clearing the skill on both sides and running 30 more ticks keeps this combo from
            // carrying into later cases.
            patches.forEach(patch -> patch.getSkill(SkillSlots.WEAPON_INNATE).setSkill(null));
            Main.tick(30);
        }
    }

    /**
     * Rounds each axis of the particle's offset to four decimals so float error can't break the
     * exact List equality; for example, -0.70000001 becomes -0.7.
     */
    private static List<Double> offset(Particle particle, Vec3 from) {
        Vec3 d = particle.position().m_82546_(from);
        return List.of(Math.round(d.f_82479_ * 1.0E4D) / 1.0E4D, Math.round(d.f_82480_ * 1.0E4D) / 1.0E4D, Math.round(d.f_82481_ * 1.0E4D) / 1.0E4D);
    }
}
