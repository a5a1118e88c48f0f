/*
 * Runs a timed slowdown of nearby non-player entities when a player parries. trigger opens a
 * window on the server for the parrier and for each qualifying entity within the radius, then
 * sends it to clients, where applySynced records it. window() is the shared lookup, and it drops
 * expired windows as it reads them. While a window is open, entities with an Epic Fight patch are
 * slowed through scalePlayback's animation speed. Other entities are slowed by shouldTickEntity
 * skipping ticks and renderPartialTick adjusting partial ticks. Death and level-unload events
 * clear the per-side maps.
 */
package com.welrelio.invincible_dmc.skill.weapon_innate.vergil;

import com.welrelio.invincible_dmc.gameassets.DMCEffects;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.server.SPClashFeedback;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mod.EventBusSubscriber(modid = "invincible_dmc")
public final class ClashFeedback {
    /**
     * Mirror the defaults for callers that do not pass settings.
     */
    public static final int DURATION_TICKS = ClashSettings.DEFAULT.durationTicks();
    public static final int COOLDOWN_TICKS = ClashSettings.DEFAULT.cooldownTicks();
    public static final int HOLD_TICKS = ClashSettings.DEFAULT.holdTicks();
    public static final float MIN_SPEED = ClashSettings.DEFAULT.minimumSpeed();
    /**
     * Keys are weak so the maps do not keep entities alive, and window() picks the map by the
     * entity level's m_5776_ value.
     */
    private static final Map<LivingEntity, Window> SERVER_STARTS = new WeakHashMap<>();
    private static final Map<LivingEntity, Window> CLIENT_STARTS = new WeakHashMap<>();
    /**
     * Last rendered age for each client entity, used so the rendered time of a slowed entity does
     * not step backward.
     */
    private static final Map<LivingEntity, RenderPhase> CLIENT_RENDER_PHASES = new WeakHashMap<>();

    private ClashFeedback() {}

    /**
     * Returns false with no side effects when the source has the tag, the attacker checks fail,
     * the parrier's settings are disabled, or the parrier already has an open window.
     */
    public static boolean trigger(ServerPlayer parrier, DamageSource source) {
        // Only a living attacker that is not the parrier and shares the parrier's level can
        // trigger.
        if (source.m_269533_(DamageTypeTags.f_268524_)
                || !(source.m_7640_() instanceof LivingEntity attacker)
                || attacker == parrier
                || !parrier.m_6084_()
                || !attacker.m_6084_()
                || attacker.m_9236_() != parrier.m_9236_()) {
            return false;
        }
        ClashSettings settings = ClashPreferences.get(parrier);
        // The open-window check stops a second parry from restarting the slowdown until the
        // parrier's cooldown has passed.
        if (!settings.enabled() || window(parrier) != null) return false;

        // The start lies delayTicks in the future, and the parrier and every affected entity share
        // it. With the defaults, a parry at game time 1000 starts at 1002.
        long start = parrier.m_9236_().m_46467_() + settings.delayTicks();
        startWindow(parrier, start, settings, true);
        // The radius is squared for the comparison with m_20280_, the squared distance.
        double radiusSquared = (double) settings.radius() * settings.radius();
        // Players are excluded, and the squared-distance filter trims the box query down to the
        // radius.
        List<LivingEntity> nearby = parrier.m_9236_().m_6443_(LivingEntity.class,
                parrier.m_20191_().m_82400_(settings.radius()),
                entity -> !(entity instanceof Player) && entity.m_6084_() && entity.m_20280_(parrier) <= radiusSquared);
        for (LivingEntity affected : nearby) {
            // Entities already in a window keep their earlier start instead of being reset.
            if (window(affected) == null) startWindow(affected, start, settings, false);
        }
        return true;
    }

    private static void startWindow(LivingEntity entity, long start, ClashSettings settings, boolean triggerCamera) {
        SERVER_STARTS.put(entity, new Window(start, settings));
        SPClashFeedback packet = new SPClashFeedback(entity.m_9236_().m_46472_().m_135782_(), entity.m_19879_(),
                entity.m_20148_(), start, settings, triggerCamera);
        // Sent to clients tracking the entity and to the entity itself.
        DMCNetwork.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), packet);
    }

    private static Window window(LivingEntity entity) {
        // Expired windows are removed here: when the current tick is more than the delay plus two
        // ticks before the start, when it is at or past the cooldown, or when the entity fails
        // m_6084_. With the defaults and a start of 1002, the window holds from game time 998
        // through 1021.
        Map<LivingEntity, Window> starts = entity.m_9236_().m_5776_() ? CLIENT_STARTS : SERVER_STARTS;
        Window window = starts.get(entity);
        if (window == null) return null;
        long age = entity.m_9236_().m_46467_() - window.start();
        if (age < -window.settings().delayTicks() - 2 || age >= window.settings().cooldownTicks() || !entity.m_6084_()) {
            starts.remove(entity);
            if (entity.m_9236_().m_5776_()) CLIENT_RENDER_PHASES.remove(entity);
            return null;
        }
        return window;
    }

    /**
     * Long.MIN_VALUE means there is no open window.
     */
    public static long startTick(LivingEntity entity) {
        Window window = window(entity);
        return window == null ? Long.MIN_VALUE : window.start();
    }

    public static ClashSettings settings(LivingEntity entity) {
        Window window = window(entity);
        return window == null ? ClashSettings.DEFAULT : window.settings();
    }

    /**
     * Native slowing covers only non-player entities without an Epic Fight patch that pass neither
     * m_20159_ nor m_20160_ and carry neither DMC effect. It therefore never overlaps with
     * scalePlayback's patched path.
     */
    public static boolean canSlowNative(LivingEntity entity) {
        Window window = window(entity);
        return window != null
                && window.settings().enabled()
                && entity.m_6084_()
                && !(entity instanceof Player)
                && !entity.m_20159_()
                && !entity.m_20160_()
                && !entity.m_21023_(DMCEffects.STOP.get())
                && !entity.m_21023_(DMCEffects.SLOW.get())
                && EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class) == null;
    }

    public static boolean shouldTickEntity(Entity entity) {
        if (!(entity instanceof LivingEntity living) || !canSlowNative(living)) return true;
        Window window = window(living);
        // Window is non-null here because canSlowNative has just checked it on the same game tick.
        return ClashAnimationClock.advances(entity.m_9236_().m_46467_() - window.start(), window.settings());
    }

    public static float renderPartialTick(Entity entity, float partialTick) {
        if (!(entity instanceof LivingEntity living) || !canSlowNative(living)) return partialTick;
        Window window = window(living);
        float value = ClashAnimationClock.partialTick(entity.m_9236_().m_46467_() - window.start(), partialTick, window.settings());
        RenderPhase phase = entity.m_9236_().m_5776_() ? CLIENT_RENDER_PHASES.get(living) : null;
        if (phase != null) {
            // Keeps tick count plus partial tick from falling below the last rendered age, with
            // the catch-up capped at 1, and then records the new age.
            value = (float) Math.max(value, Math.min(1.0D, phase.lastAge - entity.f_19797_));
            phase.lastAge = entity.f_19797_ + value;
        }
        return value;
    }

    /**
     * Records the starting render age, so later renderPartialTick calls for this entity do not
     * render behind it.
     */
    public static void beginRenderTime(LivingEntity entity, float partialTick) {
        if (entity.m_9236_().m_5776_() && canSlowNative(entity)) {
            CLIENT_RENDER_PHASES.put(entity, new RenderPhase(entity.f_19797_ + partialTick));
        }
    }

    public static boolean applySynced(LivingEntity entity, long startTick) {
        return applySynced(entity, startTick, ClashSettings.DEFAULT);
    }

    public static boolean applySynced(LivingEntity entity, long startTick, ClashSettings settings) {
        if (!entity.m_9236_().m_5776_() || !entity.m_6084_()) return false;
        long now = entity.m_9236_().m_46467_();
        // Rejects start ticks that are negative, that lie more than the delay plus two ticks
        // ahead, or whose slowdown has already finished.
        if (startTick < 0L || startTick > now + settings.delayTicks() + 2L || now - startTick >= settings.durationTicks()) {
            return false;
        }
        Window previous = CLIENT_STARTS.get(entity);
        // A packet with an older or equal start is ignored, so duplicate or out-of-order packets
        // cannot roll the window back.
        if (previous != null && previous.start() >= startTick) return false;
        CLIENT_STARTS.put(entity, new Window(startTick, settings));
        return true;
    }

    public static float scalePlayback(LivingEntityPatch<?> patch, float speed) {
        if (patch == null || patch.getOriginal() == null) return speed;
        var entity = patch.getOriginal();
        float scale = speedScale(entity);
        // A scale of exactly 1 means no window or no slowdown at this age. Entities under STOP or
        // SLOW keep their speed, so the clash is not added on top of those effects.
        if (scale == 1.0F || entity.m_21023_(DMCEffects.STOP.get()) || entity.m_21023_(DMCEffects.SLOW.get())) {
            return speed;
        }
        return speed * scale;
    }

    public static float speedScale(LivingEntity entity) {
        Window window = window(entity);
        return window == null ? 1.0F : speedAt(entity.m_9236_().m_46467_() - window.start(), window.settings());
    }

    public static float speedAt(double age) {
        return speedAt(age, ClashSettings.DEFAULT);
    }

    public static float speedAt(double age, ClashSettings settings) {
        // Outside the duration the speed is 1. Inside it, speed stays at minimumSpeed through
        // holdTicks, then eases back to 1. With the defaults at age 9.5, the ratio 6.5/13 = 0.5
        // gives smoothStep 0.5 and a speed of 0.56.
        if (!settings.enabled() || age < 0.0D || age >= settings.durationTicks()) return 1.0F;
        return settings.minimumSpeed() + (1.0F - settings.minimumSpeed())
                * smoothStep((age - settings.holdTicks()) / (settings.durationTicks() - settings.holdTicks()));
    }

    public static float cameraPulse(double age) {
        return cameraPulse(age, DURATION_TICKS, 1, 1);
    }

    public static float cameraPulse(double age, int durationTicks, int zoomInTicks, int holdTicks) {
        if (age < 0.0D || age >= durationTicks) return 0.0F;
        // zoomIn is clamped to 1 through duration − 1, and the hold end to at most duration − 1,
        // so neither divisor reaches zero. The pulse rises over zoomIn, stays at 1 until hold,
        // then falls to 0 at duration.
        double zoomIn = Math.max(1, Math.min(durationTicks - 1, zoomInTicks));
        double hold = Math.min(durationTicks - 1, zoomIn + Math.max(0, holdTicks));
        return age < zoomIn
                ? smoothStep(age / zoomIn)
                : 1.0F - smoothStep((age - hold) / (durationTicks - hold));
    }

    private static float smoothStep(double ratio) {
        double value = Math.max(0.0D, Math.min(1.0D, ratio));
        // Applies 3v² − 2v³ to the clamped ratio, so ratios below 0 give 0 and ratios above 1 give
        // 1.
        return (float) (value * value * (3.0D - 2.0D * value));
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Drops the entity's window on its own side right away, rather than waiting for the weak
        // key to be collected.
        LivingEntity entity = event.getEntity();
        (entity.m_9236_().m_5776_() ? CLIENT_STARTS : SERVER_STARTS).remove(entity);
        if (entity.m_9236_().m_5776_()) CLIENT_RENDER_PHASES.remove(entity);
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        Map<LivingEntity, Window> starts = event.getLevel().m_5776_() ? CLIENT_STARTS : SERVER_STARTS;
        // Removes every entry whose entity belongs to the level being unloaded.
        starts.keySet().removeIf(entity -> entity.m_9236_() == event.getLevel());
        if (event.getLevel().m_5776_()) CLIENT_RENDER_PHASES.keySet().removeIf(entity -> entity.m_9236_() == event.getLevel());
    }

    /**
     * A window is replaced as a whole rather than updated.
     */
    private record Window(long start, ClashSettings settings) {}

    private static final class RenderPhase {
        /**
         * Tick count plus partial tick last returned for rendering this entity.
         */
        private double lastAge;

        private RenderPhase(double lastAge) {
            this.lastAge = lastAge;
        }
    }
}
