/*
 * Keeps a style rank for each server player by queuing damage hits, kill credits and dodge, parry
 * or enemy-step bonuses as they happen, then settling them once at the end of each server tick.
 * Damage listeners feed PENDING, HANDLED_EF stops the same source and target from being recorded
 * twice, and FINAL_DAMAGE and DEATHS hold the later events that settlement reads back. onTick then
 * applies each queued action to a per-player CombatState, clears the per-tick maps, and advances
 * every live session, checks taunts and sends the meter to the client. All state sits in static
 * maps shared by every handler, and the lifecycle events remove a player's entries.
 */
package com.welrelio.invincible_dmc.combat.style;

import com.welrelio.invincible_dmc.DMConfig;
import com.welrelio.invincible_dmc.entity.doppelganger.DoppelgangerEntity;
import com.welrelio.invincible_dmc.entity.judgementcut.JudgementCutEntity;
import com.welrelio.invincible_dmc.entity.judgementcut.JudgementCutPatch;
import com.welrelio.invincible_dmc.entity.soul.SoulEntity;
import com.welrelio.invincible_dmc.entity.summonedsword.DMCSummonedSwordEntity;
import com.welrelio.invincible_dmc.entity.summonedsword.DMCSummonedSwordPatch;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.server.SPStyleRank;
import com.welrelio.invincible_dmc.utils.DMCAnimationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import yesman.epicfight.world.entity.eventlistener.DealDamageEvent;

/**
 * Registered with Mod.EventBusSubscriber, so the annotated static methods receive Forge events.
 * onDealDamageHurt has no annotation; ensureAttached hooks it into each player's Epic Fight event
 * listener instead.
 */
@Mod.EventBusSubscriber(modid = "invincible_dmc")
public final class StyleRankEvents {
    /**
     * Live combat state keyed by player UUID. combat() creates an entry on the first settled hit
     * or bonus, and it is removed when the session expires, on reset, or on logout.
     */
    private static final Map<UUID, CombatState> COMBAT = new HashMap<>();
    /**
     * Meters set through showPreview. combat() removes a player's preview and showPreview removes
     * their combat state, so a player holds at most one of the two.
     */
    private static final Map<UUID, StyleMeter> PREVIEWS = new HashMap<>();
    /**
     * Actions queued during the current tick. Each adder refuses new entries once 4096 are queued,
     * and onTick settles and clears the whole list at END.
     */
    private static final List<PendingAction> PENDING = new ArrayList<>();
    /**
     * Keyed by entity reference. A later death event for the same entity in the same tick replaces
     * the earlier one.
     */
    private static final Map<LivingEntity, LivingDeathEvent> DEATHS = new IdentityHashMap<>();
    // 每个玩家挂载一个常驻监听器，接收 EF 造成的伤害。
    private static final UUID DAMAGE_HIT_UUID = UUID.fromString("3d1b7f0e-5a48-4c1b-9e2f-0a1b2c3d4e5f");
    /**
     * UUIDs of players whose DEAL_DAMAGE_EVENT_HURT listener is already added, so ensureAttached
     * adds it only once per patch. Respawn, logout and server stop drop entries.
     */
    private static final Set<UUID> HURT_ATTACHED = new java.util.HashSet<>();
    // 记录本 tick 已被 EF 记录过的 (伤害源, 目标)，供 onHurt 跳过。
    private static final Map<DamageSource, Set<LivingEntity>> HANDLED_EF = new IdentityHashMap<>();
    /**
     * The latest LivingDamageEvent per damage source and target, both matched by reference.
     * valid() and finalDamage() read it back at settlement, after every listener has had its turn.
     */
    private static final Map<DamageSource, Map<LivingEntity, LivingDamageEvent>> FINAL_DAMAGE = new IdentityHashMap<>();

    private StyleRankEvents() {}

    /**
     * Runs last and also receives canceled events, so the stored event reflects the final amount
     * and cancel state. A hit reaching only this listener is recorded with its current cancel
     * flag.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onDamage(LivingDamageEvent event) {
        // When the queue is full, only hits already marked handled may still store their final
        // damage. New hits are dropped.
        if (event.getEntity().m_9236_().f_46443_ || !DMConfig.STYLE_ENABLED.get()
                || PENDING.size() >= 4096 && !isHandled(event.getSource(), event.getEntity())) return;
        DamageSource source = event.getSource();
        LivingEntity target = event.getEntity();
        // put overwrites, so if the same source hits the same target again in one tick, the later
        // LivingDamageEvent is the one read at settlement.
        FINAL_DAMAGE.computeIfAbsent(source, ignored -> new IdentityHashMap<>()).put(target, event);
        // 已被 EF DealDamageEvent 记录：只保存最终钳制伤害，等待死亡事件裁决。
        if (isHandled(source, target)) return;
        // EF 未接管：DealDamageEvent 不会触发，用 LOWEST 优先级按 receiveCanceled 兜底记录。
        recordHit(source, target, event.isCanceled(), null);
    }

    // ── 攻击击中敌人 ─────────────────────────────────────────────────────────
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingHurtEvent event) {
        // Skips non-finite or negative amounts and any pair already recorded by the Epic Fight
        // listener this tick. Canceled hurt events never arrive here because receiveCanceled is
        // not set.
        if (event.getEntity().m_9236_().f_46443_ || !DMConfig.STYLE_ENABLED.get()
                || PENDING.size() >= 4096 || !Float.isFinite(event.getAmount()) || event.getAmount() < 0.0F
                || isHandled(event.getSource(), event.getEntity())) return;
        // 未产生 DealDamageEvent.Hurt 的命中，这里用 LivingHurtEvent 兜底记录。
        markHandled(event.getSource(), event.getEntity());
        // The event object is kept so valid() can recheck its cancel state and amount at tick end,
        // after later listeners have run.
        recordHit(event.getSource(), event.getEntity(), false, event);
    }

    /**
     * Called through the per-player Epic Fight listener, not the Forge bus. The pair is marked
     * handled before the cancel check, so a canceled Epic Fight hit is not recorded again by
     * onHurt or onDamage in the same tick.
     */
    public static void onDealDamageHurt(DealDamageEvent.Hurt event) {
        if (!DMConfig.STYLE_ENABLED.get() || PENDING.size() >= 4096) return;
        DamageSource source = event.getDamageSource();
        LivingEntity target = event.getTarget();
        if (source == null || target == null) return;
        markHandled(source, target);
        if (event.isCanceled()) return;
        // getForgeEvent() is stored as hurtEvent so settlement can check the same cancel and
        // amount rules as for onHurt hits.
        recordHit(source, target, false, event.getForgeEvent());
    }

    /**
     * Builds a hit with two optional roles: the scoring player who dealt it and the player who
     * received it. The hit is queued only if at least one role survives the eligibility checks.
     */
    private static void recordHit(DamageSource source, LivingEntity target, boolean canceled, LivingHurtEvent hurtEvent) {
        if (PENDING.size() >= 4096) return;
        // 记录警示主体（攻击者/反击目标）。分值由伤害源识别出的 StyleMove 决定。
        ServerPlayer owner = owner(source.m_7640_());
        if (owner == null) {
            owner = owner(source.m_7639_());
        }
        StyleMove move = move(source);
        // A hit only scores when the attacker and target are both eligible and move() recognises
        // the source. For example, a non-Epic Fight damage source yields a null move, so the
        // attacker gets nothing.
        if (!eligiblePlayer(owner) || !eligibleTarget(owner, target) || move == null) owner = null;
        // The defender role needs the hurt entity to be an eligible player, and the root attacker
        // from attacker() must count as a valid target for that player.
        ServerPlayer hurtPlayer = target instanceof ServerPlayer hurt && eligiblePlayer(hurt)
                && eligibleTarget(hurt, attacker(source)) ? hurt : null;
        // A mob hitting a player with plain damage still queues a hit: owner is null but
        // hurtPlayer is set.
        if (owner != null || hurtPlayer != null) {
            PENDING.add(new PendingHit(canceled, target, source, owner, move, hurtPlayer, hurtEvent));
        }
    }

    /**
     * Adds the target to an identity set for that source object. The set lasts only until
     * HANDLED_EF is cleared at the next tick END.
     */
    private static void markHandled(DamageSource source, LivingEntity target) {
        if (source == null || target == null) return;
        HANDLED_EF.computeIfAbsent(source, ignored -> Collections.newSetFromMap(new IdentityHashMap<>())).add(target);
    }

    /**
     * Matches by reference on both source and target, so an equal but distinct DamageSource
     * instance does not count as handled.
     */
    private static boolean isHandled(DamageSource source, LivingEntity target) {
        if (source == null || target == null) return false;
        Set<LivingEntity> targets = HANDLED_EF.get(source);
        return targets != null && targets.contains(target);
    }

    /** 给本地 EF 会话的监听器一次性挂载（确定性，不和逐击注册耦合）。 */
    private static void ensureAttached(ServerPlayer player) {
        // Already-attached players return at once; repeated calls from onTick and onLogin are
        // cheap no-ops.
        if (player == null || HURT_ATTACHED.contains(player.m_20148_())) return;
        yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch<?> pp = yesman.epicfight.world.capabilities.EpicFightCapabilities.getEntityPatch(player, yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch.class);
        // Without a patch the UUID is not recorded, so the next tick's onTick loop tries again.
        if (pp == null) return;
        pp.getEventListener().addEventListener(yesman.epicfight.world.entity.eventlistener.PlayerEventListener.EventType.DEAL_DAMAGE_EVENT_HURT, DAMAGE_HIT_UUID, StyleRankEvents::onDealDamageHurt);
        // Recorded only after the listener is added, so a failed lookup never blocks a later
        // attempt.
        HURT_ATTACHED.add(player.m_20148_());
    }

    /**
     * Clears the attached flag and removes the listener by the fixed UUID. After a respawn, the
     * next tick's ensureAttached adds it to whatever patch the player has then.
     */
    private static void detachHurtListener(ServerPlayer player) {
        if (player == null) return;
        HURT_ATTACHED.remove(player.m_20148_());
        yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch<?> pp = yesman.epicfight.world.capabilities.EpicFightCapabilities.getEntityPatch(player, yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch.class);
        if (pp != null) pp.getEventListener().removeListener(yesman.epicfight.world.entity.eventlistener.PlayerEventListener.EventType.DEAL_DAMAGE_EVENT_HURT, DAMAGE_HIT_UUID);
    }

    // ── 死亡事件归属 ─────────────────────────────────────────────────────────
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Each entity keeps its last death event in a tick while fewer than 4096 entries are
        // stored; the map is cleared after settlement.
        if (!event.getEntity().m_9236_().f_46443_ && DEATHS.size() < 4096) DEATHS.put(event.getEntity(), event);
    }

    // ── 服务端 tick：结算待处理事件 / 状态衰减 ────────────────────────────────
    @SubscribeEvent
    public static void onTick(TickEvent.ServerTickEvent event) {
        // Settlement happens once per server tick, at END, after all of that tick's damage and
        // death events have fired.
        if (event.phase != TickEvent.Phase.END) return;
        // Cleared before the early return below, so the dedup marks never carry over into the next
        // tick, even when the feature is disabled.
        HANDLED_EF.clear(); // per-tick 去重：只在本 tick 内有效

        // 开关关闭：清掉残留会话 / 警示（面板关闭），并清空待处理队列防止事后误记。
        if (!DMConfig.STYLE_ENABLED.get()) {
            // && binds tighter than ||: a player with combat state is always reset, while a
            // preview-only player is reset only if not m_6084_ or if m_5833_.
            for (ServerPlayer online : event.getServer().m_6846_().m_11314_()) {
                if (COMBAT.containsKey(online.m_20148_()) || PREVIEWS.containsKey(online.m_20148_()) && (!online.m_6084_() || online.m_5833_())) reset(online);
            }
            // Dropping queued actions here stops hits from the disabled period from being scored
            // if the feature is switched back on.
            PENDING.clear();
            DEATHS.clear();
            FINAL_DAMAGE.clear();
            return;
        }

        // 1) 结算本 tick 累积的命中事件、击杀、特殊事件。造成击杀的命中标记为终结一击。
        Set<PendingHit> finishingHits = new java.util.HashSet<>();
        // Each dead entity can be credited to one hit at most, because add returns false for a
        // second claim.
        Set<LivingEntity> claimedDeaths = new java.util.HashSet<>();
        // Walks the queue backwards, so when several hits share the death's source object, the
        // most recently queued one becomes the finishing hit.
        for (int index = PENDING.size() - 1; index >= 0; index--) {
            if (!(PENDING.get(index) instanceof PendingHit hit)) continue;
            LivingDeathEvent death = DEATHS.get(hit.target);
            // The death must still stand, m_21224_ must be true on the entity, and the death's
            // source must be the same object as the hit's source.
            if (valid(hit) && death != null && !death.isCanceled() && death.getEntity().m_21224_()
                    && death.getSource() == hit.source && claimedDeaths.add(death.getEntity())) finishingHits.add(hit);
        }
        // Second pass in queue order. finishingHits is a set of records, so contains uses record
        // equality on all seven components.
        for (PendingAction action : PENDING) {
            if (action instanceof PendingBonus defenseOrStep) {
                // A bonus counts only if the player is still eligible and is in the same level as
                // the target at settlement time.
                if (eligiblePlayer(defenseOrStep.player) && defenseOrStep.player.m_9236_() == defenseOrStep.target.m_9236_()) {
                    CombatState attackerState = combat(defenseOrStep.player);
                    attackerState.track(defenseOrStep.target);
                    long now = defenseOrStep.player.m_9236_().m_46467_();
                    // contact is called before bonus with the same time value, keeping the session
                    // live when the bonus is added.
                    attackerState.session.contact(now);
                    attackerState.session.bonus(defenseOrStep.bonus, now);
                }
                continue;
            }
            PendingHit hit = (PendingHit) action;
            // An invalid hit is skipped for both roles: no attack credit and no defender penalty.
            if (!valid(hit)) continue;
            if (eligiblePlayer(hit.owner) && hit.owner.m_9236_() == hit.target.m_9236_()) {
                CombatState attackerState = combat(hit.owner);
                attackerState.track(hit.target);
                // The finishing flag tells the session this hit killed its target.
                attackerState.session.attack(hit.move, hit.target.m_20148_(), hit.owner.m_9236_().m_46467_(), finishingHits.contains(hit));
            }
            // Only hits with a recorded LivingDamageEvent above zero hurt the defender. A hit seen
            // only through onHurt or Epic Fight, with no damage event, costs the defender nothing.
            LivingDamageEvent finalBeforeDeath = finalDamage(hit);
            if (eligiblePlayer(hit.hurtPlayer) && finalBeforeDeath != null && finalBeforeDeath.getAmount() > 0.0F) {
                CombatState defenderState = COMBAT.get(hit.hurtPlayer.m_20148_());
                // 共享警示只由该仇恨会话吸收；没有本地 CombatState 时不创建计时条。
                if (defenderState != null) {
                    defenderState.track(attacker(hit.source));
                    defenderState.session.contact(hit.hurtPlayer.m_9236_().m_46467_());
                    // When session.damage returns true, the next sync is forced even if rank and
                    // gauge look unchanged.
                    if (defenderState.session.damage(hit.hurtPlayer.m_9236_().m_46467_())) defenderState.forceSync = true;
                }
            }
        }
        // Death and final-damage events not matched this tick are dropped, so a death can only be
        // credited to a hit from the same tick.
        PENDING.clear();
        DEATHS.clear();
        FINAL_DAMAGE.clear();

        // 2) 衰减 / 离战重置 + 面板同步。
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            // 确定性挂载：不依赖逐击注册、不持有陈旧监听器引用。
            ensureAttached(player);
            // Looked up after settlement, so this tick's hits are already applied.
            CombatState state = COMBAT.get(player.m_20148_());
            if (!eligiblePlayer(player)) {
                // Same precedence as above: any combat state causes a reset, but a preview-only
                // player is reset only if not m_6084_, m_5833_ or m_213877_.
                if (state != null || PREVIEWS.containsKey(player.m_20148_()) && (!player.m_6084_() || player.m_5833_() || player.m_213877_())) reset(player);
                continue;
            }
            // Players with no session have nothing to decay or sync; a preview stays as last sent.
            if (state == null) {
                continue;
            }
            long now = player.m_9236_().m_46467_();
            // Also prunes targets that are gone, no longer valid or too far away.
            boolean threat = state.nearbyThreat(player);
            // Runs before session.tick, so a taunt bonus earned now is in the meter synced below.
            observeTaunt(player, state, threat, now);
            boolean expired = state.session.tick(now, threat, DMConfig.STYLE_COMBAT_TIMEOUT.get());
            StyleMeter meter = state.session.meter();
            // Gauge-only changes are sent at most every 4 time units. Rank changes, expiry and
            // forced syncs go out at once. sentRank starts null, so the first check differs
            // whenever the meter reports a rank.
            if (expired || state.forceSync || state.sentRank != meter.rank() || now - state.sentTick >= 4L && state.sentGauge != meter.gauge()) {
                sync(player, meter);
                state.sentRank = meter.rank();
                state.sentGauge = meter.gauge();
                state.sentTick = now;
                state.forceSync = false;
            }
            // Removed after the sync, so the client receives the meter from the tick the session
            // ended.
            if (expired) COMBAT.remove(player.m_20148_());
        }
    }

    /**
     * Checks three things: the cancel flag captured by onDamage, the hurt event's cancel state and
     * amount, and the final damage event. A null event skips its own check.
     */
    private static boolean valid(PendingHit hit) {
        LivingDamageEvent afterDefenses = finalDamage(hit);
        // 使用 Forge 钳校正后的最终伤害；同时要求原版 LivingHurtEvent 没有取消、伤害有限且不为负。
        return !hit.canceled && (hit.hurtEvent == null || !hit.hurtEvent.isCanceled()
                && Float.isFinite(hit.hurtEvent.getAmount()) && hit.hurtEvent.getAmount() >= 0.0F)
                && (afterDefenses == null || !afterDefenses.isCanceled()
                && Float.isFinite(afterDefenses.getAmount()) && afterDefenses.getAmount() >= 0.0F);
    }

    /**
     * Returns null when no damage event was seen for this exact source and target pair this tick.
     */
    private static LivingDamageEvent finalDamage(PendingHit hit) {
        Map<LivingEntity, LivingDamageEvent> byTarget = FINAL_DAMAGE.get(hit.source);
        return byTarget == null ? null : byTarget.get(hit.target);
    }

    public static void defensiveBonus(ServerPlayer player, DamageSource source, StyleSession.Bonus bonus) {
        // Only DODGE and PARRY may come through this entry point. The bonus is aimed at the root
        // attacker resolved from the source.
        if (bonus != StyleSession.Bonus.DODGE && bonus != StyleSession.Bonus.PARRY) return;
        awardAgainst(player, attacker(source), bonus);
    }

    public static void enemyStep(ServerPlayer player, LivingEntity target) {
        awardAgainst(player, target, StyleSession.Bonus.ENEMY_STEP);
    }

    /**
     * Uses the same player and target eligibility as hits. The bonus is only queued; onTick
     * applies it at END after rechecking the player.
     */
    private static void awardAgainst(ServerPlayer player, LivingEntity target, StyleSession.Bonus bonus) {
        if (!DMConfig.STYLE_ENABLED.get() || !eligiblePlayer(player) || !eligibleTarget(player, target) || PENDING.size() >= 4096) return;
        PENDING.add(new PendingBonus(player, target, bonus));
    }

    private static void observeTaunt(ServerPlayer player, CombatState state, boolean threat, long now) {
        var animationPlayer = DMCAnimationUtils.getMainPlayer(player);
        var accessor = DMCAnimationUtils.getRealAnimationAccessor(animationPlayer);
        // An unavailable accessor gives an empty name, which isTaunt checks below so a missing
        // accessor never earns a taunt bonus.
        String name = accessor == null || accessor.registryName() == null ? "" : accessor.registryName().toString();
        float elapsed = animationPlayer == null ? 0F : animationPlayer.getElapsedTime();
        // 动画改变或回到起点代表它是新的 Taunt 实例；避免循环/暂停后的剩余时间被当成满分奖励。
        if (!name.equals(state.tauntName) || elapsed < state.tauntElapsed) {
            // A new animation name, or elapsed time going backwards (for example 2.0 falling to
            // 0.1 on a loop), starts a new instance with its counters reset.
            state.tauntStarted = now; state.tauntAwarded = false; state.tauntHoldAwards = 0;
        }
        // Saved so the next tick can detect a restarted or changed animation.
        state.tauntName = name; state.tauntElapsed = elapsed;
        // Aerial taunts qualify sooner (elapsed 0.4 and 8 time units) than ground taunts (0.75 and
        // 15), and they never get hold awards.
        boolean aerial = StyleMoveCatalog.isAerialTaunt(name);
        // 按动画名判断是否为 Taunt；accessor 不可用时返回空名，
        // 此时不能把整个有怪窗口都当成 Taunt 奖励。
        if (!StyleMoveCatalog.isTaunt(name) || !threat || !state.session.active()) return;
        // 入场基础奖励：每个动画实例只发一次。
        if (!state.tauntAwarded && elapsed >= (aerial ? 0.4F : 0.75F) && now - state.tauntStarted >= (aerial ? 8 : 15)) {
            // Counts as awarded only if the session granted more than zero. Otherwise the same
            // instance tries again on later ticks.
            state.tauntAwarded = state.session.bonus(StyleSession.Bonus.TAUNT, now) > 0;
            if (state.tauntAwarded) { state.tauntLastAward = now; state.session.contact(now); }
        }
        // 普通 Taunt 持续期间最多追加 4 次奖励，空中 Taunt 只给入场奖励；追加奖励有冷却并绑定动画实例。
        if (state.tauntAwarded && !aerial && state.tauntHoldAwards < 4
                && now - state.tauntLastAward >= 60 && elapsed >= 3.75F + state.tauntHoldAwards * 3.0F
                && state.session.bonus(StyleSession.Bonus.TAUNT_HOLD, now) > 0) {
            // The bonus call is last in the && chain, so it only runs once every other condition
            // passes. Hold awards need elapsed at 3.75, 6.75, 9.75 and 12.75 for awards one to
            // four, each at least 60 time units after the previous award.
            state.tauntHoldAwards++; state.tauntLastAward = now; state.session.contact(now);
        }
    }

    /**
     * 按 DamageSource 的伤害类型标记识别技能，未命中任何标记时回退到动画名对应的招式。
     */
    private static StyleMove move(DamageSource source) {
        // Only Epic Fight damage sources map to a move; every other source returns null, and
        // recordHit then drops the attacker role.
        if (source instanceof yesman.epicfight.world.damagesource.EpicFightDamageSource epic) {
            String animationName = epic.getAnimation() == null || epic.getAnimation().registryName() == null
                    ? null : epic.getAnimation().registryName().toString();
            // Worked out first because the judgement cut branch and the final fallback both need
            // it.
            StyleMove animationMove = StyleMoveCatalog.animation(animationName);
            // m_269533_ checks run in order and the first match wins, so rapid slash takes
            // priority over every sword type below it.
            if (epic.m_269533_(com.welrelio.invincible_dmc.gameassets.animations.yamato.YamatoAnimations.RAPID_SLASH)) return StyleMoveCatalog.animation("invincible_dmc:effect/rapid_slash_attack");
            // A judgement cut hit uses the animation's own move only when its family is
            // yamato/judgement_cut_end; otherwise it uses the generic JUDGEMENT_CUT.
            if (epic.m_269533_(JudgementCutPatch.JUDGEMENT_CUT_DAMAGE)) return animationMove != null && animationMove.family().equals("yamato/judgement_cut_end") ? animationMove : StyleMoveCatalog.JUDGEMENT_CUT;
            if (epic.m_269533_(DMCSummonedSwordPatch.HEAVY_RAIN_SWORD_DAMAGE)) return StyleMoveCatalog.HEAVY_RAIN;
            if (epic.m_269533_(DMCSummonedSwordPatch.BLAST_SWORD_DAMAGE)) return StyleMoveCatalog.BLAST_SWORD;
            if (epic.m_269533_(DMCSummonedSwordPatch.STORM_SWORD_DAMAGE)) return StyleMoveCatalog.STORM_SWORD;
            if (epic.m_269533_(DMCSummonedSwordPatch.SPIRAL_SWORD_DAMAGE)) return StyleMoveCatalog.SPIRAL_SWORD;
            if (epic.m_269533_(DMCSummonedSwordPatch.SPINE_SUMMONED_SWORD_DAMAGE)) return StyleMoveCatalog.SPINE_SWORD;
            if (epic.m_269533_(DMCSummonedSwordPatch.PROVOCATION_SWORD_DAMAGE)) return StyleMoveCatalog.PROVOCATION_SWORD;
            if (epic.m_269533_(DMCSummonedSwordPatch.IMPALE_SWORD_DAMAGE)) return StyleMoveCatalog.IMPALE_SWORD;
            if (epic.m_269533_(DMCSummonedSwordPatch.SUMMONED_SWORD_DAMAGE)) return StyleMoveCatalog.SUMMONED_SWORD;
            return animationMove;
        }
        return null;
    }

    /**
     * Follows one owner link for doppelgangers, summoned swords, judgement cuts and projectiles.
     * Anything else has no owner and ends a chain.
     */
    private static Entity nextOwner(Entity entity) {
        if (entity instanceof DoppelgangerEntity doppelganger) return doppelganger.getOwner();
        if (entity instanceof DMCSummonedSwordEntity sword) return sword.getOwner();
        if (entity instanceof JudgementCutEntity cut) return cut.getOwner();
        if (entity instanceof Projectile projectile) return projectile.m_19749_();
        return null;
    }

    /**
     * Returns the first ServerPlayer in the owner chain, checking at most eight entities, so an
     * ownership loop cannot run forever. For example, a sword owned by a doppelganger owned by a
     * player resolves to the player.
     */
    private static ServerPlayer owner(Entity entity) {
        int depth = 0;
        while (entity != null && depth < 8) {
            if (entity instanceof ServerPlayer player) return player;
            entity = nextOwner(entity);
            depth++;
        }
        return null;
    }

    /**
     * Walks to the root of the owner chain, starting from m_7639_ or else m_7640_, and returns the
     * root only if it is a LivingEntity. A chain longer than eight links returns null.
     */
    private static LivingEntity attacker(DamageSource source) {
        Entity entity = source.m_7639_() != null ? source.m_7639_() : source.m_7640_();
        int depth = 0;
        while (entity != null && depth < 8) {
            Entity next = nextOwner(entity);
            if (next == null) return entity instanceof LivingEntity living ? living : null;
            entity = next; depth++;
        }
        return null;
    }

    /**
     * m_7500_ players count only while STYLE_CREATIVE is enabled.
     */
    private static boolean eligiblePlayer(ServerPlayer player) {
        return player != null && player.m_6084_() && !player.m_213877_() && !player.m_5833_() && (!player.m_7500_() || DMConfig.STYLE_CREATIVE.get());
    }

    private static boolean eligibleTarget(ServerPlayer owner, LivingEntity target) {
        // Rejects missing, self, not m_6084_, m_20147_, other-level targets, and pairs where
        // m_7307_ holds in either direction.
        if (target == null || target == owner || !target.m_6084_() || target.m_20147_() || target.m_9236_() != owner.m_9236_() || target.m_7307_(owner) || owner.m_7307_(target)) return false;
        // The mod's own summons and souls never count as targets.
        if (target instanceof DoppelgangerEntity || target instanceof SoulEntity || target instanceof DMCSummonedSwordEntity || target instanceof JudgementCutEntity) return false;
        // Any OwnableEntity with a non-null m_21805_ is excluded.
        if (target instanceof OwnableEntity ownable && ownable.m_21805_() != null) return false;
        // Dummies bypass the hostility checks below and depend only on STYLE_TRAINING_DUMMIES.
        if (isTrainingDummy(target)) return DMConfig.STYLE_TRAINING_DUMMIES.get();
        // Player targets need STYLE_PVP, f_8924_.m_129799_() and owner.m_7099_(victim); m_7500_
        // victims also need STYLE_CREATIVE, and m_5833_ victims are excluded.
        if (target instanceof Player victim) return DMConfig.STYLE_PVP.get() && owner.f_8924_.m_129799_() && owner.m_7099_(victim) && (!victim.m_7500_() || DMConfig.STYLE_CREATIVE.get()) && !victim.m_5833_();
        // Other mobs count when STYLE_PASSIVE_TARGETS is on, when they are Enemy, or when their
        // m_5448_ is the player or one of the player's doppelgangers.
        return DMConfig.STYLE_PASSIVE_TARGETS.get() || target instanceof Enemy || target instanceof Mob mob && (mob.m_5448_() == owner || mob.m_5448_() instanceof DoppelgangerEntity doppelganger && doppelganger.getOwner() == owner);
    }

    // 盔甲架与模组假人视为训练假人。
    private static boolean isTrainingDummy(LivingEntity target) {
        return target instanceof net.minecraft.world.entity.decoration.ArmorStand || target instanceof com.welrelio.invincible_dmc.entity.dummy.DummyEntity;
    }

    /**
     * Starting combat discards any preview, so a real session always replaces a preview meter.
     */
    private static CombatState combat(ServerPlayer player) {
        PREVIEWS.remove(player.m_20148_());
        return COMBAT.computeIfAbsent(player.m_20148_(), ignored -> new CombatState());
    }

    /**
     * Drops the live session and the player's queued actions first, so pending hits cannot
     * recreate a session over the preview at the next settlement.
     */
    public static void showPreview(ServerPlayer player, StyleRank rank, float gauge) {
        COMBAT.remove(player.m_20148_());
        PENDING.removeIf(action -> action.involves(player));
        StyleMeter preview = PREVIEWS.computeIfAbsent(player.m_20148_(), ignored -> new StyleMeter());
        preview.applySnapshot(rank, gauge);
        sync(player, preview);
    }

    // 向该玩家同步当前评级与进度。
    private static void sync(ServerPlayer player, StyleMeter meter) {
        // Sent only to this player. The packet carries their entity id, level key location, rank
        // ordinal and gauge.
        DMCNetwork.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new SPStyleRank(player.m_19879_(),
                player.m_9236_().m_46472_().m_135782_(), meter.rank().ordinal(), meter.gauge()));
    }

    /**
     * A live session takes precedence over a preview; with neither, this returns null.
     */
    private static StyleMeter meter(ServerPlayer player) {
        CombatState state = COMBAT.get(player.m_20148_());
        return state == null ? PREVIEWS.get(player.m_20148_()) : state.session.meter();
    }

    public static StyleRank rank(ServerPlayer player) {
        StyleMeter meter = meter(player);
        // Players with no meter report StyleRank.NONE.
        return meter == null ? StyleRank.NONE : meter.rank();
    }

    public static float gauge(ServerPlayer player) {
        StyleMeter meter = meter(player);
        // Players with no meter report a gauge of 0.
        return meter == null ? 0.0F : meter.gauge();
    }

    public static String status(ServerPlayer player) {
        // Preview is checked before the enabled flag, so a preview still reports preview while the
        // feature is off.
        if (PREVIEWS.containsKey(player.m_20148_())) return "preview";
        if (!DMConfig.STYLE_ENABLED.get()) return "disabled";
        CombatState state = COMBAT.get(player.m_20148_());
        // ending means a CombatState still exists but its session is no longer active.
        return state == null ? "ready" : state.session.active() ? "combat" : "ending";
    }

    public static void reset(ServerPlayer player) {
        COMBAT.remove(player.m_20148_());
        PREVIEWS.remove(player.m_20148_());
        PENDING.removeIf(action -> action.involves(player));
        // Sends a new StyleMeter so the client panel shows an empty meter.
        sync(player, new StyleMeter());
    }

    // ── 玩家生命周期 ─────────────────────────────────────────────────────────
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Attaches at login so the first hit is caught without waiting for the next tick's onTick
        // loop.
        if (event.getEntity() instanceof ServerPlayer player) ensureAttached(player);
    }
    /**
     * Changing dimension ends the session and clears queued actions for that player.
     */
    @SubscribeEvent public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) { if (event.getEntity() instanceof ServerPlayer player) reset(player); }
    /**
     * Detaching clears the attached flag, so the next tick's ensureAttached adds the listener to
     * the player's current patch.
     */
    @SubscribeEvent public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) { if (event.getEntity() instanceof ServerPlayer player) { reset(player); detachHurtListener(player); } }
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the leaving player's state and queued actions without syncing; the attached flag
        // is cleared so a later login attaches again.
        COMBAT.remove(event.getEntity().m_20148_()); PREVIEWS.remove(event.getEntity().m_20148_());
        PENDING.removeIf(action -> action.involves(event.getEntity()));
        HURT_ATTACHED.remove(event.getEntity().m_20148_());
    }
    // 服务器停止时彻底清空全部状态。
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clears every static map, since the maps otherwise outlive the server.
        COMBAT.clear(); PREVIEWS.clear(); PENDING.clear(); DEATHS.clear(); HURT_ATTACHED.clear();
        HANDLED_EF.clear(); FINAL_DAMAGE.clear();
    }

    /**
     * involves compares players by reference; removeIf uses it to drop one player's queued
     * actions.
     */
    private sealed interface PendingAction permits PendingHit, PendingBonus { boolean involves(Player player); }

    /**
     * Both player fields may be null, but recordHit queues a hit only when at least one of them is
     * set.
     */
    private record PendingHit(boolean canceled, LivingEntity target, DamageSource source,
                              ServerPlayer owner, StyleMove move, ServerPlayer hurtPlayer, LivingHurtEvent hurtEvent) implements PendingAction {
        /**
         * True when the player is either the scoring attacker or the hurt defender.
         */
        @Override public boolean involves(Player player) { return owner == player || hurtPlayer == player; }
    }

    /**
     * A queued dodge, parry, enemy-step or taunt-style bonus, applied at settlement against the
     * given target.
     */
    private record PendingBonus(ServerPlayer player, LivingEntity target, StyleSession.Bonus bonus) implements PendingAction {
        @Override public boolean involves(Player player) { return this.player == player; }
    }

    /**
     * Per-player session plus the targets that keep it under threat, a snapshot of the last sync,
     * and the taunt progress for the current animation instance.
     */
    private static final class CombatState {
        private final StyleSession session = new StyleSession();
        private final Map<UUID, LivingEntity> targets = new HashMap<>();
        /**
         * Rank, gauge and time value from the last sync, compared in onTick to decide whether to
         * send again.
         */
        private StyleRank sentRank;
        private float sentGauge;
        private long sentTick;
        private boolean forceSync;
        /**
         * Taunt fields describe one animation instance and are reset whenever observeTaunt sees a
         * new one.
         */
        private String tauntName = "";
        private float tauntElapsed;
        private long tauntStarted;
        private boolean tauntAwarded;
        private int tauntHoldAwards;
        private long tauntLastAward;

        /**
         * Keyed by UUID, so tracking the same entity again replaces it. Once 64 entries are held,
         * every put is skipped.
         */
        private void track(LivingEntity target) { if (target != null && targets.size() < 64) targets.put(target.m_20148_(), target); }

        private boolean nearbyThreat(ServerPlayer player) {
            // Removes targets that are m_213877_, no longer eligible for this player, or whose
            // m_20280_ from the player is above 1024.0; any survivor counts as a threat.
            targets.values().removeIf(target -> target.m_213877_() || !eligibleTarget(player, target)
                    || player.m_20280_(target) > 1024.0D);
            return !targets.isEmpty();
        }
    }
}
