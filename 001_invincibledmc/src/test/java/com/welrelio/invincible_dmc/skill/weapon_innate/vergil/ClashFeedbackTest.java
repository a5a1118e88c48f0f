/*
 * Drives clash windows end to end. A parried hit passed through ClashFeedback.trigger stamps the
 * parrier, the attacker and living entities near them with one start tick and the settings in
 * force. The client copies pick both up a tick later. While the window runs, entities slow, skip
 * ticks and the camera zooms. Settings reach the server only through the CPClashPreferences packet
 * in useSettings, so every test sets its own before triggering. Mobs a test spawns are collected
 * in spawned and handled by clear(), which also ticks past the cooldown so no window carries into
 * the next test. Throughout, Long.MIN_VALUE from startTick means no window.
 */
package com.welrelio.invincible_dmc.skill.weapon_innate.vergil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrelio.invincible_dmc.client.config.ClashClientConfig;
import com.welrelio.invincible_dmc.gameassets.DMCEffects;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPClashPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.level.LevelEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;

class ClashFeedbackTest {
    /**
     * The two damage types differ only in the tag on ARROW. trigger refuses an ARROW source from
     * the same live attacker it accepts with MOB_ATTACK, so that tag is the refused case.
     */
    private static final DamageType MOB_ATTACK = new DamageType("mob", Set.of());
    private static final DamageType ARROW = new DamageType("arrow", Set.of(DamageTypeTags.f_268524_));
    /**
     * Key under which the parry listener is registered, so that the same listener can be removed
     * again right after the hit.
     */
    private static final UUID GUARD = UUID.randomUUID();
    /**
     * Filled by spawn. JUnit makes a new instance per test method by default, so each test starts
     * with an empty list.
     */
    private final List<Entity> spawned = new ArrayList<>();

    /**
     * A bare LivingEntity type for test mobs. With no Patch attached, the slow-motion test expects
     * it to be the natively slowable case.
     */
    static final class Mob extends LivingEntity {
        static final EntityType<Mob> TYPE = new EntityType<>(Mob::new, "clash_test_mob");

        Mob(EntityType<Mob> type, Level level) {
            super(type, level);
        }
    }

    /**
     * Attached by hand with onConstructed. A patched mob is expected to slow through scalePlayback
     * while still ticking every tick and keeping the unscaled partial tick.
     */
    static final class Patch extends LivingEntityPatch<Mob> {
    }

    @BeforeAll
    static void boot() {
        Main.start();
    }

    @AfterEach
    void clear() {
        spawned.forEach(Entity::m_146870_);
        // Outlasts any window the parrier still has.
        Main.tick(ClashSettings.DEFAULT.cooldownTicks() + 12);
    }

    @AfterAll
    static void restore() {
        // Leaves DEFAULT stored for the player once every test here has run, whatever the last
        // test sent.
        useSettings(ClashSettings.DEFAULT);
    }

    /** Sets the player's server-side preferences through the packet, past the 10-tick limit. */
    private static ClashSettings useSettings(ClashSettings settings) {
        Main.tick(10);
        DMCNetwork.sendToServer(new CPClashPreferences(settings));
        // One tick lets the server handle the packet. The assertion then proves the stored value
        // equals the one sent, so tests may read delays and lengths from the returned object.
        Main.tick();
        assertEquals(settings, ClashPreferences.get(Main.player()));
        return settings;
    }

    /**
     * Places the mob at (x, 64, 0.5) and records it for clear(). All test mobs share y and z, so x
     * alone sets how far apart they are.
     */
    private Mob spawn(Level level, double x) {
        Mob mob = new Mob(Mob.TYPE, level);
        mob.m_6034_(x, 64.0D, 0.5D);
        level.m_7967_(mob);
        spawned.add(mob);
        return mob;
    }

    /**
     * Finds the client level's entity with the same m_19879_ number as the server entity. The
     * unchecked cast assumes the client copy has the server entity's class.
     */
    private static <T extends Entity> T client(T entity) {
        @SuppressWarnings("unchecked")
        T copy = (T) Minecraft.m_91087_().f_91073_.m_6815_(entity.m_19879_());
        return copy;
    }

    /**
     * Posts the FOV event with a starting modifier of 1.0, so the value read back is the clash
     * zoom factor alone: 1.0 outside a window, 1.0 − ZOOM inside it.
     */
    private static float fov() {
        ComputeFovModifierEvent event = new ComputeFovModifierEvent(Minecraft.m_91087_().f_91074_, 1.0F);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getNewFovModifier();
    }

    @Test
    void aParriedHitStartsAClashWindowMirroredOnTheClientWithAZoom() {
        // These settings differ from DEFAULT only in the 8 where DEFAULT has 16. Under them, near
        // at x −6.5 is expected to join the window and far at x 9.5 is not.
        ClashSettings settings = useSettings(new ClashSettings(true, 16, 3, 0.12F, 20, 8, 2));
        ServerPlayer parrier = Main.player();
        // A guard that parries every hit, then Vergil's skill, as Epic Fight's guard skill and the
        // held arsenal give them.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(parrier, ServerPlayerPatch.class);
        patch.getEventListener().addEventListener(PlayerEventListener.EventType.HURT_EVENT_PRE, GUARD, event -> event.setParried(true));
        patch.getSkill(SkillSlots.WEAPON_INNATE).setSkill(new VergilSkill());
        Mob attacker = spawn(parrier.m_9236_(), 3.5D);
        Mob near = spawn(parrier.m_9236_(), -6.5D);
        Mob far = spawn(parrier.m_9236_(), 9.5D);
        Main.tick();
        // Every entity drawn in shares this single start, delayTicks() past the game time of the
        // parry.
        long start = parrier.m_9236_().m_46467_() + settings.delayTicks();

        parrier.m_6469_(new DamageSource(MOB_ATTACK, attacker), 2.0F);
        // Both are undone straight after the hit. The checks below then pass with neither in
        // place, so the started window does not need them.
        patch.getSkill(SkillSlots.WEAPON_INNATE).setSkill(null);
        patch.getEventListener().removeListener(PlayerEventListener.EventType.HURT_EVENT_PRE, GUARD);
        for (LivingEntity entity : List.of(parrier, attacker, near)) {
            assertEquals(start, ClashFeedback.startTick(entity));
            assertEquals(settings, ClashFeedback.settings(entity));
        }
        // far stays outside. The client copy of attacker has nothing yet, because the window
        // reaches the client only on the next tick.
        assertEquals(Long.MIN_VALUE, ClashFeedback.startTick(far));
        assertEquals(Long.MIN_VALUE, ClashFeedback.startTick(client(attacker)));

        Main.tick();
        Minecraft minecraft = Minecraft.m_91087_();
        assertEquals(start, ClashFeedback.startTick(minecraft.f_91074_));
        assertEquals(start, ClashFeedback.startTick(client(attacker)));
        assertEquals(start, ClashFeedback.startTick(client(near)));
        assertEquals(Long.MIN_VALUE, ClashFeedback.startTick(client(far)));
        assertEquals(settings, ClashFeedback.settings(client(near)));

        // The zoom holds at full strength one tick into the window, and ends with it.
        assertEquals(1.0F, fov());
        Main.tick(2);
        float zoom = ClashClientConfig.ZOOM.get().floatValue();
        assertEquals(1.0F - zoom, fov(), 1.0E-6F);
        // durationTicks() further ticks carry the clock past the end of the window, so the
        // modifier is back to 1.0.
        Main.tick(settings.durationTicks());
        assertEquals(1.0F, fov());
    }

    @Test
    void refusedParriesStartNoWindow() {
        ServerPlayer parrier = Main.player();
        // Settings whose first argument is false turn clashes off, even for a valid living
        // attacker.
        useSettings(new ClashSettings(false, 16, 3, 0.12F, 20));
        Mob attacker = spawn(parrier.m_9236_(), 2.5D);
        assertFalse(ClashFeedback.trigger(parrier, new DamageSource(MOB_ATTACK, attacker)));

        ClashSettings settings = useSettings(ClashSettings.DEFAULT);
        // Same kind of mob, but in a separately built ServerLevel, not the parrier's level.
        Mob elsewhere = spawn(new ServerLevel(Main.server(), Level.f_46429_), 2.5D);
        Mob dead = spawn(parrier.m_9236_(), -2.5D);
        dead.m_21153_(0.0F);
        // Each is refused: the ARROW-tagged type, the parrier as its own attacker, the mob given
        // 0.0F through m_21153_, and the mob in another level.
        assertFalse(ClashFeedback.trigger(parrier, new DamageSource(ARROW, attacker)));
        assertFalse(ClashFeedback.trigger(parrier, new DamageSource(MOB_ATTACK, parrier)));
        assertFalse(ClashFeedback.trigger(parrier, new DamageSource(MOB_ATTACK, dead)));
        assertFalse(ClashFeedback.trigger(parrier, new DamageSource(MOB_ATTACK, elsewhere)));
        assertEquals(Long.MIN_VALUE, ClashFeedback.startTick(attacker));
        // A tick later the client player has no window either, so no refused trigger reaches the
        // client.
        Main.tick();
        assertEquals(Long.MIN_VALUE, ClashFeedback.startTick(Minecraft.m_91087_().f_91074_));

        // A parrier in its window, cooldown included, cannot start another one.
        assertTrue(ClashFeedback.trigger(parrier, new DamageSource(MOB_ATTACK, attacker)));
        // At one tick short of delayTicks() + cooldownTicks() since the last start, trigger still
        // fails. One tick more and it succeeds.
        Main.tick(settings.delayTicks() + settings.cooldownTicks() - 1);
        assertFalse(ClashFeedback.trigger(parrier, new DamageSource(MOB_ATTACK, attacker)));
        Main.tick();
        assertTrue(ClashFeedback.trigger(parrier, new DamageSource(MOB_ATTACK, attacker)));
    }

    @Test
    void slowMotionFollowsTheWindowForNativelySlowableEntities() {
        ClashSettings settings = useSettings(ClashSettings.DEFAULT);
        ServerPlayer parrier = Main.player();
        Level level = parrier.m_9236_();
        Mob mob = spawn(level, 3.5D);
        Mob stopped = spawn(level, 4.5D);
        // STOP and SLOW, each given for 100 ticks, keep these mobs from native slowing, while they
        // still join the window.
        stopped.m_7292_(new MobEffectInstance(DMCEffects.STOP.get(), 100));
        Mob slowed = spawn(level, 5.5D);
        slowed.m_7292_(new MobEffectInstance(DMCEffects.SLOW.get(), 100));
        Mob patched = spawn(level, -3.5D);
        Patch patch = new Patch();
        patch.onConstructed(patched);
        Mob stoppedPatched = spawn(level, -4.5D);
        Patch stoppedPatch = new Patch();
        stoppedPatch.onConstructed(stoppedPatched);
        stoppedPatched.m_7292_(new MobEffectInstance(DMCEffects.STOP.get(), 100));
        // rider and mount are joined through m_20329_ at the same spot. Both join the window but
        // are not slowed natively.
        Mob rider = spawn(level, -5.5D);
        Mob mount = spawn(level, -5.5D);
        assertTrue(rider.m_20329_(mount));
        Main.tick();

        assertTrue(ClashFeedback.trigger(parrier, new DamageSource(MOB_ATTACK, mob)));
        // Only the plain mob is natively slowable. The parrier, the STOP and SLOW holders, the
        // patched mob and both ends of the riding pair get a start tick yet are not natively
        // slowed.
        assertTrue(ClashFeedback.canSlowNative(mob));
        for (LivingEntity entity : List.of(parrier, stopped, slowed, patched, rider, mount)) {
            assertFalse(ClashFeedback.canSlowNative(entity));
            assertNotEquals(Long.MIN_VALUE, ClashFeedback.startTick(entity));
        }
        // Speed stays 1.0 before delayTicks() pass, since the window begins only then.
        assertEquals(1.0F, ClashFeedback.speedScale(mob));

        Main.tick(settings.delayTicks());
        assertEquals(settings.minimumSpeed(), ClashFeedback.speedScale(mob));
        // A patched mob slows its animation playback to the same minimumSpeed instead. STOP on a
        // patched mob leaves playback at 1.0.
        assertEquals(settings.minimumSpeed(), ClashFeedback.scalePlayback(patch, 1.0F));
        assertEquals(1.0F, ClashFeedback.scalePlayback(stoppedPatch, 1.0F));
        // Age 0 is the first tick of the window. The native mob's render partial tick is remapped
        // by the clock, while the patched mob keeps 0.5.
        float slowedTick = ClashAnimationClock.partialTick(0L, 0.5F, settings);
        assertEquals(slowedTick, ClashFeedback.renderPartialTick(mob, 0.5F));
        assertNotEquals(0.5F, slowedTick);
        assertEquals(0.5F, ClashFeedback.renderPartialTick(patched, 0.5F));
        // On the client, rendered time never runs backwards within a tick.
        float late = ClashFeedback.renderPartialTick(client(mob), 0.9F);
        assertTrue(ClashFeedback.renderPartialTick(client(mob), 0.1F) >= late);

        // Counts the ticks the native mob is allowed across the window and compares them with the
        // whole part of the integrated clock. The int cast drops the fraction, so a partial
        // elapsed tick grants no extra update.
        int ticked = 0;
        for (int age = 0; age < settings.durationTicks(); age++) {
            if (ClashFeedback.shouldTickEntity(mob)) ticked++;
            // A patched mob is never held back from ticking; its slowing lives in playback alone.
            assertTrue(ClashFeedback.shouldTickEntity(patched));
            Main.tick();
        }
        assertEquals((int) ClashAnimationClock.elapsed(settings.durationTicks(), settings), ticked);
        assertEquals(1.0F, ClashFeedback.speedScale(mob));
        assertTrue(ClashFeedback.shouldTickEntity(mob));
    }

    @Test
    void clientWindowsAcceptOnlyFreshStartsAndEndWithDeathOrUnload() {
        ClientLevel level = new ClientLevel(Level.f_46430_);
        Mob mob = new Mob(Mob.TYPE, level);
        level.m_7967_(mob);
        // Client game time is 100 from here, and each synced start below is judged against it.
        level.syncGameTime(100L);
        ClashSettings settings = ClashSettings.DEFAULT;
        // Refused: a negative start, a start one tick further than delayTicks() + 2 ahead of now,
        // and one durationTicks() in the past, whose window is already over.
        assertFalse(ClashFeedback.applySynced(mob, -1L, settings));
        assertFalse(ClashFeedback.applySynced(mob, 100L + settings.delayTicks() + 3L, settings));
        assertFalse(ClashFeedback.applySynced(mob, 100L - settings.durationTicks(), settings));
        // 98 is accepted. Sending it again, or the older 97, is refused, so only a later start
        // replaces the stored one, as far ahead as now + delayTicks() + 2.
        assertTrue(ClashFeedback.applySynced(mob, 98L, settings));
        assertFalse(ClashFeedback.applySynced(mob, 98L, settings));
        assertFalse(ClashFeedback.applySynced(mob, 97L, settings));
        assertTrue(ClashFeedback.applySynced(mob, 100L + settings.delayTicks() + 2L, settings));
        assertEquals(100L + settings.delayTicks() + 2L, ClashFeedback.startTick(mob));
        // Unloading the level drops the client window.
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        assertEquals(Long.MIN_VALUE, ClashFeedback.startTick(mob));

        // Lazy expiry at the cooldown, and death, end a server window.
        ServerPlayer parrier = Main.player();
        useSettings(settings);
        Mob attacker = spawn(parrier.m_9236_(), 2.5D);
        assertTrue(ClashFeedback.trigger(parrier, new DamageSource(MOB_ATTACK, attacker)));
        // One tick short, the attacker still reports the settings. One tick more and startTick
        // reads as none, which also lets the attacker be triggered again.
        Main.tick(settings.delayTicks() + settings.cooldownTicks() - 1);
        assertEquals(settings, ClashFeedback.settings(attacker));
        Main.tick();
        assertEquals(Long.MIN_VALUE, ClashFeedback.startTick(attacker));
        assertTrue(ClashFeedback.trigger(parrier, new DamageSource(MOB_ATTACK, attacker)));
        // A LivingDeathEvent posted for the attacker clears its window at once, without waiting
        // for the cooldown.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(attacker, new DamageSource(MOB_ATTACK, parrier)));
        assertEquals(Long.MIN_VALUE, ClashFeedback.startTick(attacker));
    }

    @Test
    void settingsClampAndTheClockIntegratesTheSpeedCurve() {
        // Out-of-range values are pulled to bounds: 2→4, 9→3, NaN→0.12, 1→8, 99→32, −3→0. The next
        // check gives the upper bounds 40, 20, 1.0, 100 and 10, and shows 0 raised to 1 in the
        // sixth place.
        ClashSettings clamped = new ClashSettings(true, 2, 9, Float.NaN, 1, 99, -3);
        assertEquals(new ClashSettings(true, 4, 3, 0.12F, 8, 32, 0), clamped);
        assertEquals(new ClashSettings(true, 40, 20, 1.0F, 100, 1, 10), new ClashSettings(true, 90, 30, 5.0F, 300, 0, 20));
        assertEquals(new ClashSettings(true, 16, 3, 0.12F, 20, 16, 2), ClashSettings.DEFAULT);

        ClashSettings settings = ClashSettings.DEFAULT;
        // The values fit a hold at 0.12 through age 3, then a straight climb to 1.0 at age 16. At
        // 9.5 the climb is (9.5 − 3) / 13 = 0.5 along, so 0.12 + 0.5 × 0.88 = 0.56. Outside the
        // curve, and with clashes off, speed is 1.0.
        assertEquals(0.12F, ClashFeedback.speedAt(3.0D, settings));
        assertEquals(0.56F, ClashFeedback.speedAt(9.5D, settings), 1.0E-6F);
        assertEquals(1.0F, ClashFeedback.speedAt(-1.0D, settings));
        assertEquals(1.0F, ClashFeedback.speedAt(16.0D, settings));
        assertEquals(1.0F, ClashFeedback.speedAt(5.0D, new ClashSettings(false, 16, 3, 0.12F, 20)));

        // elapsed is the area under that curve: 3 × 0.12 + 13 × (0.12 + 1.0) / 2 = 0.36 + 7.28 =
        // 7.64 by age 16. It grows by one per tick after that (8.64 at 17) and equals plain age
        // before the window (−2 stays −2).
        assertEquals(7.64D, ClashAnimationClock.elapsed(16.0D, settings), 1.0E-6D);
        assertEquals(8.64D, ClashAnimationClock.elapsed(17.0D, settings), 1.0E-6D);
        assertEquals(-2.0D, ClashAnimationClock.elapsed(-2.0D, settings));
        // No step at age 0 fits elapsed moving only 0.12 in that tick. Before and after the curve,
        // every tick is a step.
        assertTrue(ClashAnimationClock.advances(-1L, settings));
        assertTrue(ClashAnimationClock.advances(16L, settings));
        assertFalse(ClashAnimationClock.advances(0L, settings));
        // Outside the window the partial tick passes through unchanged and NaN stays NaN. Inside
        // it, the value stays within 0 to 1 for every age below cooldownTicks().
        assertEquals(0.3F, ClashAnimationClock.partialTick(-1L, 0.3F, settings));
        assertEquals(0.3F, ClashAnimationClock.partialTick(20L, 0.3F, settings));
        assertTrue(Float.isNaN(ClashAnimationClock.partialTick(2L, Float.NaN, settings)));
        for (long age = 0L; age < settings.cooldownTicks(); age++) {
            float value = ClashAnimationClock.partialTick(age, 1.0F, settings);
            assertTrue(value >= 0.0F && value <= 1.0F);
        }
    }
}
