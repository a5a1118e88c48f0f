/*
 * Coordinates server-side weapon switching for the Yamato player state as a transaction split into
 * three facets: SELECTION (the active weapon and its combo root), PRESENTATION (the rendered
 * weapon) and LIVING_MOTION (the animator's living animation mappings). requestSwitch validates a
 * request and resolves which facets the current action animation and action session lock. It
 * commits the unlocked facets at once and leaves the locked ones pending on YamatoPlayerState. The
 * animation begin and end handlers, onActionSessionUpdated, onSelectedComboAccepted and
 * flushPendingSwitch later commit what is pending through commitPendingFacets, which advances the
 * switch sequence and syncs to the player and trackers. A living-motion refresh can also be
 * deferred by a flag and run at a later animation boundary.
 */
package com.welrelio.invincible_dmc.capability.weapon;

import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;
import com.welrelio.invincible_dmc.api.weapon.WeaponActionChainRegistry;
import com.welrelio.invincible_dmc.capability.DMCPlayer;
import com.welrelio.invincible_dmc.capability.DMCPlayerCapabilityProvider;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerState;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerStateProvider;
import com.welrelio.invincible_dmc.gameassets.DmcWeaponProfiles;
import com.welrelio.invincible_dmc.skill.weapon_innate.vergil.VergilSkill;
import com.welrelio.invincible_dmc.utils.DMCAnimationUtils;
import com.welrelio.invincible_dmc.utils.DMCLog;

import java.util.EnumSet;
import java.util.HashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import org.jetbrains.annotations.Nullable;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.entity.eventlistener.AnimationBeginEvent;
import yesman.epicfight.world.entity.eventlistener.AnimationEndEvent;

/**
 * 服务端统一编排 Yamato 武器切换。
 */
public final class WeaponSwitchCoordinator {
    /**
     * Shared set passed as the requested facets when a whole transaction must be committed;
     * commitPendingFacets only reads it with contains, and it must never be mutated.
     */
    private static final EnumSet<WeaponSwitchFacet> ALL_FACETS = EnumSet.allOf(WeaponSwitchFacet.class);

    /**
     * Holds only static entry points, so no instance is ever created.
     */
    private WeaponSwitchCoordinator() {
    }

    /**
     * Returns true when the switch is accepted or merged into a pending transaction with the same
     * target, and false after any rejection. suppressEntryTransition is only stored on the new
     * transaction and is not read anywhere else in this class.
     */
    public static boolean requestSwitch(ServerPlayer player, DmcWeaponType targetWeapon, boolean suppressEntryTransition) {
        // Logged directly rather than through reject, because reject reads the player's name, UUID
        // and state and would fail on null.
        if (player == null) {
            DMCLog.warn(DMCLog.Category.WEAPON_SWITCH, "stage=REQUEST result=REJECT reason=null_player target={}", targetWeapon);
            return false;
        }
        DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                "stage=REQUEST result=BEGIN player={} uuid={} tick={} target={} suppress_entry={} alive={} spectator={} main_hand={}",
                player.m_36316_().getName(),
                player.m_20148_(),
                player.f_19797_,
                targetWeapon,
                suppressEntryTransition,
                player.m_6084_(),
                player.m_5833_(),
                player.m_21205_());
        if (targetWeapon == null) {
            return reject(player, "null_target");
        }
        if (!player.m_6084_()) {
            return reject(player, "player_dead");
        }
        if (player.m_5833_()) {
            return reject(player, "spectator");
        }
        // Checks run from cheap player facts to capability lookups; the first failing check
        // returns through reject, which logs the reason tag and the current selected, rendered and
        // pending values.
        if (!DmcWeaponManager.isArsenalItem(player.m_21205_())) {
            return reject(player, "main_hand_not_arsenal");
        }

        ServerPlayerPatch playerPatch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (playerPatch == null) {
            return reject(player, "missing_server_patch");
        }
        if (playerPatch.isStunned()) {
            return reject(player, "player_stunned");
        }
        if (DmcWeaponProfiles.get(targetWeapon) == null) {
            return reject(player, "missing_weapon_profile");
        }

        SkillContainer container = playerPatch.getSkill(SkillSlots.WEAPON_INNATE);
        if (container == null) {
            return reject(player, "missing_weapon_innate_container");
        }
        if (container.isEmpty()) {
            return reject(player, "empty_weapon_innate_container");
        }
        // The innate skill must be a VergilSkill, because committing SELECTION switches the combo
        // root through that skill.
        if (!(container.getSkill() instanceof VergilSkill)) {
            return reject(player, "weapon_innate_not_vergil");
        }
        YamatoPlayerState state = YamatoPlayerStateProvider.get(player);
        // EMPTY is the sentinel returned when the player has no Yamato runtime state, so there is
        // nothing to switch.
        if (state == YamatoPlayerState.EMPTY) {
            return reject(player, "missing_weapon_runtime");
        }
        WeaponSwitchTransaction existing = state.getPendingWeaponSwitch();
        // Merging is checked before target_already_active. A repeated request for the pending
        // target therefore succeeds even after its SELECTION facet has already made it active, and
        // it creates no second transaction and does not advance the sequence.
        if (existing != null && existing.targetWeapon() == targetWeapon) {
            DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                    "stage=REQUEST result=COALESCED player={} tick={} seq={} transaction={}",
                    player.m_36316_().getName(),
                    player.f_19797_,
                    state.getWeaponSwitchSequence(),
                    existing);
            return true;
        }
        // A pending transaction for a different target does not block the request;
        // beginWeaponSwitch below is called with the new target and freshly resolved facets.
        if (state.getActiveWeapon() == targetWeapon) {
            return reject(player, "target_already_active");
        }

        DMCPlayer dmcPlayer = DMCPlayerCapabilityProvider.get(player);
        WeaponActionSession actionSession = dmcPlayer.getActionSession();
        ResourceLocation currentAction = getCurrentAction(playerPatch);
        // resolveSwitchLocks always builds a new EnumSet, so removing facets from it here cannot
        // alter the registry's or the session's own lock sets.
        EnumSet<WeaponSwitchFacet> pendingFacets = resolveSwitchLocks(currentAction, actionSession);
        // target == rendered 时，展示与 living motion 已是目标状态，无需等待。
        if (state.getRenderedWeapon() == targetWeapon) {
            pendingFacets.remove(WeaponSwitchFacet.PRESENTATION);
            pendingFacets.remove(WeaponSwitchFacet.LIVING_MOTION);
        }

        DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                "stage=PLAN result=CREATED player={} tick={} seq_before={} selected={} rendered={} target={} current_action={} pending_facets={} action_session={}",
                player.m_36316_().getName(),
                player.f_19797_,
                state.getWeaponSwitchSequence(),
                state.getActiveWeapon(),
                state.getRenderedWeapon(),
                targetWeapon,
                currentAction,
                pendingFacets,
                actionSession);
        // The sequence advances once for every accepted new transaction, before the transaction is
        // recorded.
        state.advanceWeaponSwitchSequence();
        // When no action session exists, 0L is recorded as the barrier session id; onAnimationEnd
        // and onAnimationBegin compare this value against later session ids.
        state.beginWeaponSwitch(targetWeapon,
                pendingFacets,
                currentAction,
                actionSession != null ? actionSession.sessionId() : 0L,
                suppressEntryTransition);

        // Facets absent from pendingFacets were never added to the transaction, so they are
        // applied here directly, without commitPendingSwitchFacet. Example: if the locks are
        // {SELECTION}, the rendered weapon and living motion change now, and selection waits for a
        // barrier or lock release.
        if (!pendingFacets.contains(WeaponSwitchFacet.SELECTION)) {
            DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                    "stage=REQUEST_COMMIT facet=SELECTION result=IMMEDIATE player={} target={}",
                    player.m_36316_().getName(),
                    targetWeapon);
            commitSelection(playerPatch, state, targetWeapon);
        }
        // PRESENTATION is applied before LIVING_MOTION, so the refresh below runs after the
        // rendered weapon already equals the target.
        if (!pendingFacets.contains(WeaponSwitchFacet.PRESENTATION)) {
            DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                    "stage=REQUEST_COMMIT facet=PRESENTATION result=IMMEDIATE player={} target={}",
                    player.m_36316_().getName(),
                    targetWeapon);
            state.setRenderedWeapon(targetWeapon);
        }
        if (!pendingFacets.contains(WeaponSwitchFacet.LIVING_MOTION)) {
            DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                    "stage=REQUEST_COMMIT facet=LIVING_MOTION result=IMMEDIATE player={} target={}",
                    player.m_36316_().getName(),
                    targetWeapon);
            refreshLivingMotion(playerPatch, state);
        }
        // Every accepted new request syncs once, even when all three facets stay pending and
        // nothing visible changed here.
        DmcWeaponManager.syncToTrackingAndSelf(player);
        DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                "stage=REQUEST result=ACCEPTED player={} tick={} seq={} selected={} rendered={} pending={}",
                player.m_36316_().getName(),
                player.f_19797_,
                state.getWeaponSwitchSequence(),
                state.getActiveWeapon(),
                state.getRenderedWeapon(),
                state.getPendingWeaponSwitch());
        return true;
    }

    /**
     * Handles only server patches with live Yamato state. It first runs a deferred living-motion
     * refresh, then decides whether an ending action animation releases the switch barrier, and
     * finally completes a finished action session.
     */
    public static void onAnimationEnd(AnimationEndEvent event) {
        if (!(event.getPlayerPatch() instanceof ServerPlayerPatch playerPatch)) {
            return;
        }

        YamatoPlayerState state = YamatoPlayerStateProvider.get(playerPatch.getOriginal());
        if (state == YamatoPlayerState.EMPTY) {
            return;
        }
        // 无待切换事务时，动作动画结束即执行延迟的 living motion 刷新。
        if (state.getPendingWeaponSwitch() == null
                && state.isLivingMotionRefreshPending()
                && event.isEnd()
                && DMCAnimationUtils.isAnimationType(event.getAnimation(), ActionAnimation.class)) {
            refreshLivingMotion(playerPatch, state);
            DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                    "stage=ANIMATION_END facet=LIVING_MOTION result=REFRESHED player={} animation={} seq={}",
                    playerPatch.getOriginal().m_36316_().getName(),
                    event.getAnimation().getRegistryName(),
                    state.getWeaponSwitchSequence());
        }

        // Only an action animation whose end event reports isEnd() can release a barrier or
        // complete a session; every other end event is ignored.
        if (event.isEnd() && DMCAnimationUtils.isAnimationType(event.getAnimation(), ActionAnimation.class)) {
            ResourceLocation endingAnimation = event.getAnimation().getRegistryName();
            DMCPlayer dmcPlayer = DMCPlayerCapabilityProvider.get(playerPatch.getOriginal());
            WeaponActionSession actionSession = dmcPlayer.getActionSession();
            WeaponSwitchTransaction transaction = state.getPendingWeaponSwitch();
            if (transaction != null) {
                // 结束的动画仍属于屏障链路且不是终末动画时，继续持有屏障。
                ResourceLocation pendingAnimation = transaction.barrierAnimation();
                // The barrier is held by animation when the ending animation is the recorded
                // barrier or belongs to its input chain.
                boolean sameAnimationBarrier = pendingAnimation != null
                        && (pendingAnimation.equals(endingAnimation)
                        || WeaponActionChainRegistry.belongsToSameChain(pendingAnimation, endingAnimation));
                // The barrier is held by session only when the live session still has the id
                // recorded on the transaction and the ending animation belongs to that session.
                // Because a null session never passes this test, a transaction recorded with id 0L
                // cannot match through it.
                boolean sameSessionBarrier = actionSession != null
                        && actionSession.sessionId() == transaction.barrierSessionId()
                        && WeaponActionChainRegistry.matchesSession(endingAnimation, actionSession);
                // The barrier is kept only while the ending animation is a registered,
                // non-terminal step. Example: in a three-step chain with the barrier on step one,
                // the end of step one or two returns here, and the end of the terminal step falls
                // through to commit everything.
                if ((sameAnimationBarrier || sameSessionBarrier)
                        && WeaponActionChainRegistry.isRegistered(endingAnimation)
                        && !WeaponActionChainRegistry.isTerminal(endingAnimation, actionSession)) {
                    DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                            "stage=ANIMATION_END result=BARRIER_HELD player={} animation={} same_animation={} same_session={} transaction={} action_session={}",
                            playerPatch.getOriginal().m_36316_().getName(),
                            endingAnimation,
                            sameAnimationBarrier,
                            sameSessionBarrier,
                            transaction,
                            actionSession);
                    return;
                }
                // 屏障已结束：提交全部待提交的切换。
                DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                        "stage=ANIMATION_END result=COMMIT_BARRIER player={} animation={} transaction={} action_session={}",
                        playerPatch.getOriginal().m_36316_().getName(),
                        endingAnimation,
                        transaction,
                        actionSession);
                // Passing true makes living motion refresh immediately, since the barrier
                // animation is over.
                commitPendingFacets(playerPatch, state, ALL_FACETS, true);
            }
            // This runs after any commit above, so the transaction is settled using the session
            // before it is cleared. It also runs whether or not a transaction existed, and
            // completes the session when its terminal animation ends.
            if (actionSession != null
                    && WeaponActionChainRegistry.matchesSession(endingAnimation, actionSession)
                    && WeaponActionChainRegistry.isTerminal(endingAnimation, actionSession)) {
                dmcPlayer.clearActionSession(WeaponActionStage.COMPLETED);
                DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                        "stage=ACTION_SESSION result=COMPLETED player={} animation={} session={}",
                        playerPatch.getOriginal().m_36316_().getName(),
                        endingAnimation,
                        actionSession);
                DmcWeaponManager.syncRuntimeState(playerPatch.getOriginal());
            }
        } else {
            return;
        }
    }

    /**
     * The order matters here. A foreign action animation first interrupts the current session,
     * then the pending transaction either follows the new animation as a continuation of its
     * barrier or is committed at the new action boundary.
     */
    public static void onAnimationBegin(AnimationBeginEvent event) {
        if (!(event.getPlayerPatch() instanceof ServerPlayerPatch playerPatch)) {
            return;
        }

        YamatoPlayerState state = YamatoPlayerStateProvider.get(playerPatch.getOriginal());
        if (state == YamatoPlayerState.EMPTY) {
            return;
        }
        StaticAnimation nextAnimation = event.getAnimation();
        DMCPlayer dmcPlayer = DMCPlayerCapabilityProvider.get(playerPatch.getOriginal());
        WeaponActionSession actionSession = dmcPlayer.getActionSession();
        // 开始一个不属于当前 ActionSession 的动作动画时，中断并回收该会话。
        if (actionSession != null
                && DMCAnimationUtils.isAnimationType(nextAnimation, ActionAnimation.class)
                && !WeaponActionChainRegistry.matchesSession(nextAnimation.getRegistryName(), actionSession)) {
            DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                    "stage=ACTION_SESSION result=INTERRUPTED player={} next_animation={} session={}",
                    playerPatch.getOriginal().m_36316_().getName(),
                    nextAnimation.getRegistryName(),
                    actionSession);
            dmcPlayer.clearActionSession(WeaponActionStage.INTERRUPTED);
            // 选择锁释放时提交本身会同步；否则单独同步运行时状态。
            if (!WeaponSwitchCoordinator.onActionSessionUpdated(playerPatch)) {
                DmcWeaponManager.syncRuntimeState(playerPatch.getOriginal());
            }
            // Clearing the local copy keeps the session-continuation branch below from matching
            // the interrupted session, so the new animation can only advance the barrier through
            // its chain or commit it.
            actionSession = null;
        }

        WeaponSwitchTransaction transaction = state.getPendingWeaponSwitch();
        // With no transaction, the refresh flag survives the start of an action animation, so
        // onAnimationEnd performs the refresh when that action ends.
        if (transaction == null) {
            // 无待切换事务时，非动作动画开始即执行延迟的 living motion 刷新。
            if (state.isLivingMotionRefreshPending()
                    && !DMCAnimationUtils.isAnimationType(nextAnimation, ActionAnimation.class)) {
                refreshLivingMotion(playerPatch, state);
            }
            return;
        }

        ResourceLocation pendingAnimation = transaction.barrierAnimation();
        // Chain continuation is tested before session continuation and keeps the transaction's
        // original barrier session id rather than the live one.
        if (pendingAnimation != null
                && DMCAnimationUtils.isAnimationType(nextAnimation, ActionAnimation.class)
                && isDeferredContinuation(pendingAnimation, nextAnimation.getRegistryName())) {
            DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                    "stage=ANIMATION_BEGIN result=BARRIER_ADVANCE_CHAIN player={} from={} to={} transaction={}",
                    playerPatch.getOriginal().m_36316_().getName(),
                    pendingAnimation,
                    nextAnimation.getRegistryName(),
                    transaction);
            // 屏障动画身处同一条输入链时只推进监视点，继续等待同一条链的终点。
            state.advancePendingSwitchBarrier(nextAnimation.getRegistryName(), transaction.barrierSessionId());
            return;
        }

        // Session continuation requires the live session to be the one recorded on the
        // transaction, so an action from a newer session counts as a new boundary instead.
        if (DMCAnimationUtils.isAnimationType(nextAnimation, ActionAnimation.class)
                && actionSession != null
                && actionSession.sessionId() == transaction.barrierSessionId()
                && WeaponActionChainRegistry.matchesSession(nextAnimation.getRegistryName(), actionSession)) {
            DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                    "stage=ANIMATION_BEGIN result=BARRIER_ADVANCE_SESSION player={} to={} transaction={} action_session={}",
                    playerPatch.getOriginal().m_36316_().getName(),
                    nextAnimation.getRegistryName(),
                    transaction,
                    actionSession);
            // 同一 ActionSession 内的动画：屏障推进到新动画。
            state.advancePendingSwitchBarrier(nextAnimation.getRegistryName(), actionSession.sessionId());
            return;
        }

        // When an action animation begins here, LIVING_MOTION is only flagged. The refresh then
        // runs in the first block of onAnimationEnd once no transaction is pending, or at the next
        // non-action animation begin.
        DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                "stage=ANIMATION_BEGIN result=COMMIT_NEW_BOUNDARY player={} next_animation={} transaction={} action_session={}",
                playerPatch.getOriginal().m_36316_().getName(),
                nextAnimation.getRegistryName(),
                transaction,
                actionSession);
        // 新动作边界：提交全部待切换；非动作动画立即刷新 living motion，动作动画则延迟刷新。
        commitPendingFacets(playerPatch, state, ALL_FACETS,
                !DMCAnimationUtils.isAnimationType(nextAnimation, ActionAnimation.class));
    }

    /**
     * ActionSession 生命周期变化后重新评估待提交的 SELECTION。
     */
    public static boolean onActionSessionUpdated(ServerPlayerPatch playerPatch) {
        // Returns true only when it called commitPendingFacets for SELECTION, which syncs if
        // anything changed. The caller in onAnimationBegin relies on this return value to avoid a
        // second sync.
        YamatoPlayerState state = YamatoPlayerStateProvider.get(playerPatch.getOriginal());
        WeaponSwitchTransaction transaction = state.getPendingWeaponSwitch();
        if (state == YamatoPlayerState.EMPTY || transaction == null || !transaction.isPending(WeaponSwitchFacet.SELECTION)) {
            return false;
        }

        // 仅当当前动作仍属于该 ActionSession 且会话锁定 SELECTION 时继续等待。
        ResourceLocation currentAction = getCurrentAction(playerPatch);
        WeaponActionSession actionSession = DMCPlayerCapabilityProvider.get(playerPatch.getOriginal()).getActionSession();
        // SELECTION stays locked only while an action is playing that belongs to the live session
        // and that session locks SELECTION. With no session or no current action, the lock counts
        // as released.
        boolean selectionLocked = currentAction != null
                && actionSession != null
                && WeaponActionChainRegistry.matchesSession(currentAction, actionSession)
                && actionSession.locksSwitchFacet(WeaponSwitchFacet.SELECTION);
        if (!selectionLocked) {
            DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                    "stage=ACTION_SESSION_UPDATE facet=SELECTION result=LOCK_RELEASED player={} current_action={} transaction={} action_session={}",
                    playerPatch.getOriginal().m_36316_().getName(),
                    currentAction,
                    transaction,
                    actionSession);
            // Only SELECTION is requested, so the living-motion flag passed here has no effect.
            commitPendingFacets(playerPatch, state, EnumSet.of(WeaponSwitchFacet.SELECTION), false);
            return true;
        }
        DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                "stage=ACTION_SESSION_UPDATE facet=SELECTION result=LOCK_HELD player={} current_action={} transaction={} action_session={}",
                playerPatch.getOriginal().m_36316_().getName(),
                currentAction,
                transaction,
                actionSession);
        return false;
    }

    /**
     * 所选武器的连段被接受时，让展示态与 living motion 跟上所选武器。
     * 返回渲染武器是否已与所选武器一致。
     */
    public static boolean onSelectedComboAccepted(ServerPlayerPatch playerPatch, @Nullable ComboNode acceptedNode) {
        // Returns whether the rendered weapon now matches the selected one. Every early exit
        // returns false and changes nothing.
        if (acceptedNode == null) {
            return false;
        }
        YamatoPlayerState state = YamatoPlayerStateProvider.get(playerPatch.getOriginal());
        // 所选与渲染武器一致时无需接管。
        if (state == YamatoPlayerState.EMPTY || state.getActiveWeapon() == state.getRenderedWeapon()) {
            return false;
        }
        SkillContainer container = playerPatch.getSkill(SkillSlots.WEAPON_INNATE);
        if (container == null
                || container.isEmpty()
                || !(container.getSkill() instanceof VergilSkill vergilSkill)) {
            return false;
        }

        // Takeover happens only when the accepted node's root is the selected weapon's combo root;
        // nodes from another weapon's tree leave presentation alone.
        ComboNode selectedRoot = vergilSkill.getRoot(container);
        if (selectedRoot == null || !acceptedNode.getRootNode().equals(selectedRoot)) {
            DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                    "stage=COMBO_TAKEOVER result=SKIP_FOREIGN_TREE player={} node={} node_root={} selected_root={} selected={} rendered={} transaction={}",
                    playerPatch.getOriginal().m_36316_().getName(),
                    acceptedNode.getId(),
                    acceptedNode.getRootNode().getId(),
                    selectedRoot != null ? selectedRoot.getId() : -1,
                    state.getActiveWeapon(),
                    state.getRenderedWeapon(),
                    state.getPendingWeaponSwitch());
            return false;
        }

        WeaponSwitchTransaction transaction = state.getPendingWeaponSwitch();
        if (transaction != null && transaction.targetWeapon() != state.getActiveWeapon()) {
            // 待切换事务的目标尚未成为所选武器，不在此接管。
            DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                    "stage=COMBO_TAKEOVER result=SKIP_DIFFERENT_TARGET player={} node={} selected={} rendered={} transaction={}",
                    playerPatch.getOriginal().m_36316_().getName(),
                    acceptedNode.getId(),
                    state.getActiveWeapon(),
                    state.getRenderedWeapon(),
                    transaction);
            return false;
        }

        // 属于其他武器的 ActionSession 被中断。
        DMCPlayer dmcPlayer = DMCPlayerCapabilityProvider.get(playerPatch.getOriginal());
        WeaponActionSession actionSession = dmcPlayer.getActionSession();
        // Past this check, the transaction is either absent or targets the selected weapon. Any
        // session owned by a different weapon is interrupted before the rendered weapon switches
        // to the selected one.
        if (actionSession != null && actionSession.ownerWeapon() != state.getActiveWeapon()) {
            dmcPlayer.clearActionSession(WeaponActionStage.INTERRUPTED);
        }
        // Both values are captured before committing, for the log and for the final comparison.
        DmcWeaponType renderedBefore = state.getRenderedWeapon();
        DmcWeaponType selectedWeapon = state.getActiveWeapon();
        // Here the transaction's target equals the selected weapon, so committing PRESENTATION
        // sets the rendered weapon to it. SELECTION is left untouched.
        if (transaction != null) {
            // 立即提交展示与 living motion。
            commitPendingFacets(playerPatch, state,
                    EnumSet.of(WeaponSwitchFacet.PRESENTATION, WeaponSwitchFacet.LIVING_MOTION), true);
        } else {
            // 无事务时直接对齐渲染武器并刷新 living motion，不新建事务。
            state.setRenderedWeapon(selectedWeapon);
            refreshLivingMotion(playerPatch, state);
            // This path bypasses commitPendingFacets, so it advances the sequence and syncs by
            // itself to match what a commit would do.
            state.advanceWeaponSwitchSequence();
            DmcWeaponManager.syncToTrackingAndSelf(playerPatch.getOriginal());
        }
        DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                "stage=COMBO_TAKEOVER result=COMMITTED player={} node={} selected={} rendered_before={} rendered_after={} interrupted_action={} pending={} sequence={}",
                playerPatch.getOriginal().m_36316_().getName(),
                acceptedNode.getId(),
                selectedWeapon,
                renderedBefore,
                state.getRenderedWeapon(),
                actionSession,
                state.getPendingWeaponSwitch(),
                state.getWeaponSwitchSequence());
        return state.getRenderedWeapon() == selectedWeapon;
    }

    /**
     * 判断给定输入是否被指定武器与动作类型的当前 ActionSession 占用。
     */
    public static boolean isActionInputClaimed(@Nullable PlayerPatch<?> playerPatch,
                                               DmcWeaponType ownerWeapon,
                                               WeaponActionType actionType,
                                               WeaponActionInput input) {
        if (playerPatch == null) {
            return false;
        }
        WeaponActionSession actionSession = DMCPlayerCapabilityProvider.get(playerPatch.getOriginal()).getActionSession();
        // An input counts as claimed only if the live session belongs to the given weapon and
        // action type, claims that input, and the current action is still part of that session.
        if (actionSession == null
                || !actionSession.belongsTo(ownerWeapon, actionType)
                || !actionSession.claimsInput(input)) {
            return false;
        }
        // 仅当当前动作仍属于该会话时才视为占用。
        ResourceLocation currentAction = getCurrentAction(playerPatch);
        return currentAction != null && WeaponActionChainRegistry.matchesSession(currentAction, actionSession);
    }

    /**
     * 判断当前动作是否属于指定武器与动作类型的输入链。
     */
    public static boolean isActionChainActive(@Nullable PlayerPatch<?> playerPatch,
                                              DmcWeaponType ownerWeapon,
                                              WeaponActionType actionType) {
        if (playerPatch == null) {
            return false;
        }
        // Unlike isActionInputClaimed, this consults only the chain registry for the current
        // action and ignores any action session.
        ResourceLocation currentAction = getCurrentAction(playerPatch);
        return currentAction != null && WeaponActionChainRegistry.matches(currentAction, ownerWeapon, actionType);
    }

    /**
     * 立即提交待切换事务的全部方面。
     */
    public static void flushPendingSwitch(ServerPlayerPatch playerPatch) {
        // Commits every pending facet with an immediate living-motion refresh regardless of
        // barriers or locks, logging a warning. It does nothing when no transaction is pending.
        YamatoPlayerState state = YamatoPlayerStateProvider.get(playerPatch.getOriginal());
        if (state == YamatoPlayerState.EMPTY || state.getPendingWeaponSwitch() == null) {
            return;
        }
        DMCLog.warn(DMCLog.Category.WEAPON_SWITCH,
                "stage=FLUSH result=FORCED_COMMIT player={} transaction={}",
                playerPatch.getOriginal().m_36316_().getName(),
                state.getPendingWeaponSwitch());
        commitPendingFacets(playerPatch, state, ALL_FACETS, true);
    }

    /**
     * 判断两个动画是否属于同一输入链，由 {@link WeaponActionChainRegistry} 判定。
     */
    public static boolean isDeferredContinuation(ResourceLocation currentAnimation, ResourceLocation nextAnimation) {
        // onAnimationBegin calls this to decide whether a starting action continues the barrier
        // animation's chain.
        return WeaponActionChainRegistry.belongsToSameChain(currentAnimation, nextAnimation);
    }

    /**
     * 无当前动作时，仅在存在 ActionSession 时锁定展示与 living motion；
     * 否则合并注册表锁与匹配会话的锁。
     */
    private static EnumSet<WeaponSwitchFacet> resolveSwitchLocks(@Nullable ResourceLocation currentAction,
                                                                 @Nullable WeaponActionSession actionSession) {
        // Every branch returns a newly built set, which requestSwitch is free to mutate.
        if (currentAction == null) {
            EnumSet<WeaponSwitchFacet> locks = actionSession == null
                    ? EnumSet.noneOf(WeaponSwitchFacet.class)
                    : EnumSet.of(WeaponSwitchFacet.PRESENTATION, WeaponSwitchFacet.LIVING_MOTION);
            DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                    "stage=LOCK_RESOLVE result=RESOLVED current_action=none registry_locks=[] session_match=false session={} resolved_locks={}",
                    actionSession,
                    locks);
            return locks;
        }
        // The registry's locks may depend on the session, and they are copied so the additions
        // below cannot reach the registry's set.
        EnumSet<WeaponSwitchFacet> registryLocks = WeaponActionChainRegistry.getSwitchLocks(currentAction, actionSession);
        EnumSet<WeaponSwitchFacet> locks = EnumSet.copyOf(registryLocks);
        boolean sessionMatch = actionSession != null
                && WeaponActionChainRegistry.matchesSession(currentAction, actionSession);
        // Session locks are added only when the current action belongs to the session. Example:
        // registry {PRESENTATION} plus a session locking {SELECTION} gives {SELECTION,
        // PRESENTATION}.
        if (sessionMatch) {
            for (WeaponSwitchFacet facet : WeaponSwitchFacet.values()) {
                if (actionSession.locksSwitchFacet(facet)) {
                    locks.add(facet);
                }
            }
        }
        DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                "stage=LOCK_RESOLVE result=RESOLVED current_action={} registry_locks={} session_match={} session={} resolved_locks={}",
                currentAction,
                registryLocks,
                sessionMatch,
                actionSession,
                locks);
        return locks;
    }

    /**
     * Commits the facets that are both requested and still pending, always in the order SELECTION,
     * PRESENTATION, LIVING_MOTION, and marks each one committed on the transaction. Example:
     * requesting ALL_FACETS with {PRESENTATION, LIVING_MOTION} pending and the flag false sets the
     * rendered weapon, flags the refresh, advances the sequence once and syncs once.
     */
    private static void commitPendingFacets(ServerPlayerPatch playerPatch,
                                            YamatoPlayerState state,
                                            EnumSet<WeaponSwitchFacet> requestedFacets,
                                            boolean refreshLivingMotionImmediately) {
        WeaponSwitchTransaction transaction = state.getPendingWeaponSwitch();
        if (transaction == null) {
            return;
        }
        DmcWeaponType targetWeapon = transaction.targetWeapon();
        // Captured before any commit, for the before/after log only.
        EnumSet<WeaponSwitchFacet> beforeFacets = transaction.pendingFacets();
        DmcWeaponType selectedBefore = state.getActiveWeapon();
        DmcWeaponType renderedBefore = state.getRenderedWeapon();
        boolean changed = false;
        if (requestedFacets.contains(WeaponSwitchFacet.SELECTION)
                && transaction.isPending(WeaponSwitchFacet.SELECTION)) {
            commitSelection(playerPatch, state, targetWeapon);
            state.commitPendingSwitchFacet(WeaponSwitchFacet.SELECTION);
            changed = true;
        }
        if (requestedFacets.contains(WeaponSwitchFacet.PRESENTATION)
                && transaction.isPending(WeaponSwitchFacet.PRESENTATION)) {
            state.setRenderedWeapon(targetWeapon);
            state.commitPendingSwitchFacet(WeaponSwitchFacet.PRESENTATION);
            changed = true;
        }
        if (requestedFacets.contains(WeaponSwitchFacet.LIVING_MOTION)
                && transaction.isPending(WeaponSwitchFacet.LIVING_MOTION)) {
            // The facet is marked committed before the refresh, so the transaction no longer lists
            // it whether the refresh runs now or is deferred.
            state.commitPendingSwitchFacet(WeaponSwitchFacet.LIVING_MOTION);
            if (refreshLivingMotionImmediately) {
                refreshLivingMotion(playerPatch, state);
            } else {
                // 延迟路径：只做标记，在后续动画边界再刷新。
                state.markLivingMotionRefreshPending();
            }
            changed = true;
        }
        // When nothing was pending among the requested facets, there is no sequence advance and no
        // sync.
        if (changed) {
            state.advanceWeaponSwitchSequence();
            DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                    "stage=COMMIT result=SUCCESS player={} requested_facets={} pending_before={} pending_after={} selected_before={} selected_after={} rendered_before={} rendered_after={} living_refresh_pending={} seq={} transaction_id={}",
                    playerPatch.getOriginal().m_36316_().getName(),
                    requestedFacets,
                    beforeFacets,
                    state.getPendingWeaponSwitch() != null ? state.getPendingWeaponSwitch().pendingFacets() : EnumSet.noneOf(WeaponSwitchFacet.class),
                    selectedBefore,
                    state.getActiveWeapon(),
                    renderedBefore,
                    state.getRenderedWeapon(),
                    state.isLivingMotionRefreshPending(),
                    state.getWeaponSwitchSequence(),
                    transaction.id());
            DmcWeaponManager.syncToTrackingAndSelf(playerPatch.getOriginal());
        }
    }

    /**
     * Sets the active weapon first, then has the Vergil skill switch its combo root while keeping
     * the action in progress. Without a Vergil skill, only the active weapon changes, and the log
     * records this.
     */
    private static void commitSelection(ServerPlayerPatch playerPatch, YamatoPlayerState state, DmcWeaponType targetWeapon) {
        state.setActiveWeapon(targetWeapon);
        SkillContainer container = playerPatch.getSkill(SkillSlots.WEAPON_INNATE);
        // 切换连段根节点，同时保留当前动作。
        if (container != null && !container.isEmpty() && container.getSkill() instanceof VergilSkill vergilSkill) {
            vergilSkill.switchComboRootPreservingAction(container);
        }
        DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                "stage=SELECTION result=COMMITTED player={} target={} combo_root_updated={}",
                playerPatch.getOriginal().m_36316_().getName(),
                targetWeapon,
                container != null && !container.isEmpty() && container.getSkill() instanceof VergilSkill);
    }

    /**
     * Clears the deferred flag and rebuilds the animator's living animations from the held items.
     * Main-hand mappings are copied into a new map so that the off-hand putAll, which overrides
     * main-hand entries for the same LivingMotion, never writes into the capability's own map.
     */
    private static void refreshLivingMotion(ServerPlayerPatch playerPatch, YamatoPlayerState state) {
        // 清除延迟刷新标记，并按当前手持物重建 living motion 映射。
        state.clearLivingMotionRefreshPending();
        HashMap<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> livingMotions =
                new HashMap<>(playerPatch.getHoldingItemCapability(InteractionHand.MAIN_HAND)
                        .getLivingMotionModifier(playerPatch, InteractionHand.MAIN_HAND));
        livingMotions.putAll(playerPatch.getAdvancedHoldingItemCapability(InteractionHand.OFF_HAND)
                .getLivingMotionModifier(playerPatch, InteractionHand.OFF_HAND));
        // The reset must come before the additions; without it, mappings from the previous weapon
        // would remain for motions the new items do not define.
        playerPatch.getAnimator().resetLivingAnimations();
        livingMotions.forEach(playerPatch.getAnimator()::addLivingAnimation);
        DMCLog.info(DMCLog.Category.WEAPON_SWITCH,
                "stage=LIVING_MOTION result=REFRESHED player={} selected={} rendered={} mappings={}",
                playerPatch.getOriginal().m_36316_().getName(),
                state.getActiveWeapon(),
                state.getRenderedWeapon(),
                livingMotions.size());
    }

    /**
     * Always returns false, so each check in requestSwitch can reject in one line. EMPTY state is
     * logged as nulls rather than read.
     */
    private static boolean reject(ServerPlayer player, String reason) {
        YamatoPlayerState state = YamatoPlayerStateProvider.get(player);
        DMCLog.warn(DMCLog.Category.WEAPON_SWITCH,
                "stage=REQUEST result=REJECT player={} uuid={} tick={} reason={} selected={} rendered={} pending={}",
                player.m_36316_().getName(),
                player.m_20148_(),
                player.f_19797_,
                reason,
                state != YamatoPlayerState.EMPTY ? state.getActiveWeapon() : null,
                state != YamatoPlayerState.EMPTY ? state.getRenderedWeapon() : null,
                state != YamatoPlayerState.EMPTY ? state.getPendingWeaponSwitch() : null);
        return false;
    }

    /**
     * Returns the registry name of the main player's animation only when the player is non-empty
     * and the animation from getRealAnimation is an ActionAnimation, and null otherwise. Callers
     * treat null as "no current action".
     */
    @Nullable
    private static ResourceLocation getCurrentAction(PlayerPatch<?> playerPatch) {
        AnimationPlayer animationPlayer = DMCAnimationUtils.getMainPlayer(playerPatch);
        if (animationPlayer != null && !animationPlayer.isEmpty()) {
            StaticAnimation animation = DMCAnimationUtils.getRealAnimation(animationPlayer);
            return DMCAnimationUtils.isAnimationType(animation, ActionAnimation.class) ? animation.getRegistryName()
                    : null;
        }
        return null;
    }
}
