/*
 * Checks that StyleRankEvents turns hits, bonuses and taunts into a style meter inside a running
 * game. Main.start boots the game once, Main.tick drives time, and gauge, rank and status read the
 * player's meter. Each test starts with reset and a tick, and clear() undoes what the test
 * changed. Hits and bonuses are queued and only scored at the end of a tick, so several assertions
 * look at the meter before a tick and again after it. Config switches are set back before
 * assertions run, so a failing test cannot leave them changed for the tests that follow.
 */
package com.welrelio.invincible_dmc.combat.style;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;
import com.welrelio.invincible_dmc.DMConfig;
import com.welrelio.invincible_dmc.InvincibleMod_DMC;
import com.welrelio.invincible_dmc.entity.judgementcut.JudgementCutPatch;
import com.welrelio.invincible_dmc.entity.summonedsword.DMCSummonedSwordEntity;
import com.welrelio.invincible_dmc.entity.summonedsword.DMCSummonedSwordPatch;
import com.welrelio.invincible_dmc.gameassets.animations.yamato.YamatoAnimations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

public class StyleRankEventsTest {
    /**
     * Tests build Yamato animation ids by appending a move suffix such as "combo_a_1" or
     * "judgement_cut_end" to this prefix.
     */
    public static final String ATTACK = "biped/yamato/attack/yamato_";
    /**
     * Every entity a test creates is recorded here so that clear() can remove it, even when an
     * assertion fails partway through.
     */
    private final List<Entity> spawned = new ArrayList<>();
    private ServerPlayer p;

    /**
     * The game instance is shared by every test in the class, which is why each test must reset
     * the player's meter itself.
     */
    @BeforeAll
    static void boot() { Main.start(); }

    /**
     * The tick after reset settles the cleared state before the test queues anything.
     */
    @BeforeEach
    void clean() { p = Main.player(); StyleRankEvents.reset(p); Main.tick(); }

    /**
     * Entities are removed and the animation stopped before the final reset and tick, so the next
     * test's clean() starts from an empty meter.
     */
    @AfterEach
    void clear() {
        spawned.forEach(Entity::m_146870_);
        // Passing null stops any animation a test started, such as the taunt in
        // aTauntDuringCombatEarnsItsBonus.
        EpicFightCapabilities.getEntityPatch(p, ServerPlayerPatch.class).getAnimator().playAnimation(null, 0F);
        p.m_21153_(20F);
        StyleRankEvents.reset(p);
        Main.tick();
    }

    /**
     * Turns the path into a resource id in the mod's namespace, so scoring sees the same id a real
     * animation would carry; the StaticAnimation has an empty property map.
     */
    public static AssetAccessor<StaticAnimation> anim(String path) { return AssetAccessor.of(InvincibleMod_DMC.rl(path), new StaticAnimation(20.0F, Map.of())); }

    /**
     * A null animation yields a source with no animation, so only runtime tags can identify the
     * move, as in the summoned-sword cases.
     */
    public static EpicFightDamageSource attack(String animation) {
        return new EpicFightDamageSource(Main.player(), Main.player(), animation == null ? null : anim(animation));
    }

    /**
     * Static so other tests can spawn a scoring target; the caller's list collects the zombie so
     * its cleanup can remove it.
     */
    public static Zombie zombie(List<Entity> spawned) {
        Zombie zombie = new Zombie(Main.player().m_9236_());
        zombie.m_6034_(2.5D, 64.0D, 0.5D);
        Main.player().m_9236_().m_7967_(zombie);
        spawned.add(zombie);
        return zombie;
    }

    private <T extends Entity> T add(T entity) { p.m_9236_().m_7967_(entity); spawned.add(entity); return entity; }

    private float gauge() { return StyleRankEvents.gauge(p); }

    private StyleRank rank() { return StyleRankEvents.rank(p); }

    private String status() { return StyleRankEvents.status(p); }

    @Test
    void hitsScoreAtTickEndRankUpDropOnDamageAndCombatEnds() {
        Zombie zombie = zombie(spawned);
        // The hit is only queued at this point, which is why the gauge still reads 0 until the
        // next tick.
        zombie.m_6469_(attack(ATTACK + "judgement_cut_end"), 1F);
        assertEquals(0F, gauge());
        Main.tick();
        // 600 points overflow NONE's 400 into D.
        assertEquals(StyleRank.D, rank());
        assertEquals(200F, gauge());
        assertEquals("combat", status());
        // The sword's own source reaches no Epic Fight listener: Forge's hurt event credits its owner, x2 as the kill.
        DMCSummonedSwordEntity sword = new DMCSummonedSwordEntity(new EntityType<>(null, "sword"), p.m_9236_());
        sword.setOwner(p);
        // The gauge goes from 200 to 280, so this 40F sword hit is worth 80 points to the owner.
        zombie.m_6469_(new EpicFightDamageSource(sword, sword, null).addRuntimeTag(DMCSummonedSwordPatch.SUMMONED_SWORD_DAMAGE), 40F);
        Main.tick();
        assertEquals(280F, gauge());
        Zombie other = zombie(spawned);
        // A hit from a hostile drops D back to NONE, just as applyEligibleDamage lowers ranks in
        // StyleScoringTest.
        p.m_6469_(new DamageSource(other, other), 1F);
        Main.tick();
        assertEquals(StyleRank.NONE, rank());
        // Removing the attacker leaves no threat, so the combat timer can run out.
        other.m_146870_();
        // Without a threat, combat ends 200 ticks after the last contact, then shows for 60 ticks.
        Main.tick(199);
        assertEquals("combat", status());
        // The 200th tick after the last contact switches the status from combat to ending.
        Main.tick();
        assertEquals("ending", status());
        Main.tick(60);
        assertEquals("ready", status());
    }

    @Test
    void onlyHostileOrThreateningTargetsScore() {
        // Each of these fails a scoring rule: the sheep poses no threat, the pet and sword belong
        // to p, and player targets need STYLE_PVP.
        Sheep sheep = add(new Sheep(p.m_9236_()));
        Pet pet = add(new Pet(p.m_9236_(), p.m_20148_()));
        // The pet stays exempt even after m_6710_(p), because its m_21805_ returns p's UUID.
        pet.m_6710_(p);
        DMCSummonedSwordEntity ownSword = add(new DMCSummonedSwordEntity(new EntityType<>(null, "sword"), p.m_9236_()));
        ownSword.setOwner(p);
        ServerPlayer other = add(new ServerPlayer(Main.server(), p.m_284548_(), new GameProfile(UUID.randomUUID(), "Other")));
        for (LivingEntity target : List.of(sheep, pet, ownSword, other)) target.m_6469_(attack(ATTACK + "combo_a_1"), 1F);
        Main.tick();
        // None of the four hits scored, so no combat started.
        assertEquals("ready", status());
        // After m_6710_(p) the sheep counts as a threat, and with STYLE_PVP on the other player
        // counts too.
        sheep.m_6710_(p);
        DMConfig.STYLE_PVP.set(true);
        sheep.m_6469_(attack(ATTACK + "combo_a_1"), 1F);
        other.m_6469_(attack(ATTACK + "combo_a_2"), 1F);
        Main.tick();
        // The flag is set back before the assertion, so a failure cannot leave PvP scoring on for
        // later tests.
        DMConfig.STYLE_PVP.set(false);
        // 100 for combo_a_1 plus 150 for combo_a_2; the latter value also shows up alone in the
        // lifecycle test.
        assertEquals(250F, gauge());
    }

    /**
     * Resets before each hit so the result is that one move alone; a move worth more than 400
     * shows only its remainder in D.
     */
    private float scored(DamageSource source) {
        StyleRankEvents.reset(p);
        zombie(spawned).m_6469_(source, 1F);
        Main.tick();
        return gauge();
    }

    @Test
    void theMoveComesFromTheSourceTagsBeforeItsAnimation() {
        assertEquals(100F, scored(attack(ATTACK + "combo_a_1")));
        // The RAPID_SLASH tag decides the move even though the animation and the judgement cut tag
        // are also present, giving 30.
        assertEquals(30F, scored(attack(ATTACK + "combo_a_1").addRuntimeTag(YamatoAnimations.RAPID_SLASH)
                .addRuntimeTag(JudgementCutPatch.JUDGEMENT_CUT_DAMAGE)));
        // With combo_a_2 the judgement cut tag alone does not change the score; the animation's
        // 100 stands.
        assertEquals(100F, scored(attack(ATTACK + "combo_a_2").addRuntimeTag(JudgementCutPatch.JUDGEMENT_CUT_DAMAGE)));
        // 600 points overflow into D with 200 left, the same judgement cut value as in the first
        // test.
        assertEquals(200F, scored(attack(ATTACK + "judgement_cut_end_instant").addRuntimeTag(JudgementCutPatch.JUDGEMENT_CUT_DAMAGE)));
        assertEquals(StyleRank.D, rank());
        // With no animation, the sword and blast tags alone give 180.
        assertEquals(180F, scored(attack(null).addRuntimeTag(DMCSummonedSwordPatch.SUMMONED_SWORD_DAMAGE)
                .addRuntimeTag(DMCSummonedSwordPatch.BLAST_SWORD_DAMAGE)));
        // A source that carries neither tags nor an animation scores nothing.
        assertEquals(0F, scored(new DamageSource(p, p)));
    }

    @Test
    void defensiveBonusesAndEnemyStepSettleAtTickEnd() {
        Zombie zombie = zombie(spawned);
        // Bonuses and steps are queued like hits, which is why the status is still ready before
        // the tick.
        StyleRankEvents.defensiveBonus(p, new DamageSource(zombie, zombie), StyleSession.Bonus.PARRY);
        StyleRankEvents.defensiveBonus(p, new DamageSource(zombie, zombie), StyleSession.Bonus.TAUNT);
        StyleRankEvents.enemyStep(p, zombie);
        StyleRankEvents.enemyStep(p, zombie);
        assertEquals("ready", status());
        Main.tick();
        // 300 + 150 (the second step is on cooldown) overflow into D.
        assertEquals(StyleRank.D, rank());
        assertEquals(50F, gauge());
        // The disabled status is read before STYLE_ENABLED is turned back on, so the switch is
        // restored before any assertion can fail.
        DMConfig.STYLE_ENABLED.set(false);
        Main.tick();
        String disabled = status();
        DMConfig.STYLE_ENABLED.set(true);
        assertEquals("disabled", disabled);
        assertEquals(StyleRank.NONE, rank());
    }

    @Test
    void aTauntDuringCombatEarnsItsBonus() {
        // One combo_a_1 hit starts combat with 100 points.
        zombie(spawned).m_6469_(attack(ATTACK + "combo_a_1"), 1F);
        Main.tick();
        EpicFightCapabilities.getEntityPatch(p, ServerPlayerPatch.class).getAnimator()
                .playAnimation(anim("biped/yamato/provocation/yamato_provocation_c"), 0F);
        // 14 ticks into the taunt its bonus has not landed yet.
        Main.tick(14);
        assertEquals(100F, gauge());
        Main.tick(3);
        assertEquals(StyleRank.D, rank());
        // 100 plus the bonus overflowed into D with 150 left; the bonus lands between ticks 15 and
        // 17.
        assertEquals(150F, gauge());
    }

    @Test
    void lifecycleEventsAndTheKillSwitchClearTheMeter() {
        // The preview survives a tick with the kill switch on, which the lifecycle test checks
        // before the dimension change clears it.
        StyleRankEvents.showPreview(p, StyleRank.A, 300F);
        DMConfig.STYLE_ENABLED.set(false);
        Main.tick();
        DMConfig.STYLE_ENABLED.set(true);
        assertEquals("preview", status());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(p, Level.f_46428_, Level.f_46429_));
        assertEquals("ready", status());
        // Respawn drops the queued hit; detached from Epic Fight, a later hit counts through Forge's event.
        zombie(spawned).m_6469_(attack(ATTACK + "combo_a_1"), 1F);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p, false));
        // Only this combo_a_2 hit is scored, so the gauge shows its 150 alone.
        zombie(spawned).m_6469_(attack(ATTACK + "combo_a_2"), 1F);
        Main.tick();
        assertEquals(150F, gauge());
    }

    /**
     * A bare Mob with no hostility, built from an EntityType with a null factory so it needs no
     * registry.
     */
    static class Sheep extends Mob {
        Sheep(Level level) { super(new EntityType<Sheep>(null, "sheep"), level); }
    }

    /**
     * Counts as p's own pet because m_21805_ returns the UUID passed to the constructor.
     */
    static class Pet extends Sheep implements OwnableEntity {
        private final UUID owner;

        Pet(Level level, UUID owner) { super(level); this.owner = owner; }

        @Override public UUID m_21805_() { return owner; }
    }
}
