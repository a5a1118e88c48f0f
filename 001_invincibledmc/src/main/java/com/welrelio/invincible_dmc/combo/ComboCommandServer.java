/*
 * Server-side arbiter for combo commands from clients. receive runs a fixed chain of checks
 * against the player's ComboAuthority: epoch, duplicate or older request ids, one pending request
 * at a time, player and weapon context, source node and revision, and input window. It then either
 * records a rejection or buffers the command with a deadline and calls tick. tick is also public;
 * it re-checks a pending command each time it runs and executes the skill once the combo window
 * allows it, finishing the request as executed, rejected, cancelled, expired or stale. Each
 * outcome goes back to that player through publish as a state packet carrying the request id and
 * result.
 */
package com.welrelio.invincible_dmc.combo;

import com.welrelio.invincible_dmc.api.events.Side;
import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.api.skill.ComboType;
import com.welrelio.invincible_dmc.api.skill.ICrazyComboNode;
import com.welrelio.invincible_dmc.capability.DMCPlayer;
import com.welrelio.invincible_dmc.capability.DMCPlayerCapabilityProvider;
import com.welrelio.invincible_dmc.capability.weapon.DmcWeaponManager;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionSession;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionStage;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionType;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerState;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerStateProvider;
import com.welrelio.invincible_dmc.client.input.PlayerInputState;
import com.welrelio.invincible_dmc.conditions.ComboInterruptWindowCondition;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.server.SPComboState;
import com.welrelio.invincible_dmc.skill.weapon_combo.Yamato;
import com.welrelio.invincible_dmc.skill.weapon_innate.ComboBasicAttack;
import com.welrelio.invincible_dmc.utils.DMCAnimationUtils;
import com.welrelio.invincible_dmc.utils.DMCLog;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.entity.eventlistener.SkillCastEvent;

public final class ComboCommandServer {
    private ComboCommandServer() {}

    /**
     * Called at the start of receive, tick and publish, so the authority is fed the current
     * dimension, skill, weapon, selection and root and logic node ids before its epoch, revision
     * or logic id are read.
     */
    private static ComboAuthority observe(SkillContainer container, DMCPlayer player) {
        ComboBasicAttack skill = (ComboBasicAttack) container.getSkill();
        Player original = container.getExecutor().getOriginal();
        YamatoPlayerState weapon = YamatoPlayerStateProvider.get(original);
        ComboNode root = skill.getRoot(container);
        ComboAuthority authority = player.getComboAuthority();
        authority.observe(original.m_9236_().m_46472_().m_135782_() + ":" + skill.getRegistryName()
                        + ":" + DmcWeaponManager.getActiveWeapon(original)
                        + ":" + weapon.getWeaponSelectionSequence() + ":" + nodeId(root),
                nodeId(player.getCurrentLogicNode()));
        return authority;
    }

    public static void receive(ServerPlayer original, ComboCommand command) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(original, ServerPlayerPatch.class);
        if (patch == null) return;
        SkillContainer container = patch.getSkill(SkillSlots.WEAPON_INNATE);
        if (!(container.getSkill() instanceof ComboBasicAttack)) return;
        DMCPlayer player = DMCPlayerCapabilityProvider.get(original);
        ComboAuthority authority = observe(container, player);

        // SYNC skips every check and replies with the current state under request id 0.
        if (command.kind() == ComboCommand.Kind.SYNC) {
            publish(container, player, 0, ComboAuthority.Result.STATE, false);
            return;
        }
        // An epoch mismatch is answered STALE without recording anything in the authority.
        if (command.epoch() != authority.epoch()) {
            publish(container, player, command.requestId(), ComboAuthority.Result.STALE, false);
            return;
        }
        // CANCEL finishes the pending request only if the ids match; either way the reply carries
        // the authority's last result.
        if (command.kind() == ComboCommand.Kind.CANCEL) {
            if (authority.pending() != null && authority.pending().requestId() == command.requestId())
                authority.finish(ComboAuthority.Result.CANCELLED);
            publish(container, player, command.requestId(), authority.lastResult(), false);
            return;
        }
        // For a replay, the same id as the last one gets its original result again and an older id
        // gets REJECTED, and neither is recorded. For example, with lastRequestId 7, id 7 answers
        // lastResult and id 5 answers REJECTED.
        if (command.requestId() <= authority.lastRequestId()) {
            publish(container, player, command.requestId(), command.requestId() == authority.lastRequestId()
                    ? authority.lastResult() : ComboAuthority.Result.REJECTED, false);
            return;
        }
        // Only one request can be pending. A newer one that arrives while another waits is refused
        // without being recorded, so the waiting one keeps its slot.
        if (authority.pending() != null) {
            publish(container, player, command.requestId(), ComboAuthority.Result.REJECTED, false);
            return;
        }
        // Id 0 is what publish uses for unsolicited state replies, so a real request must be
        // positive. From here on, failures are recorded with authority.reject before the reply,
        // unlike the checks above.
        if (command.requestId() <= 0 || !validContext(container, command)
                || ComboType.ENUM_MANAGER.get(command.typeOrdinal()) == null) {
            authority.reject(command.requestId(), ComboAuthority.Result.REJECTED);
            publish(container, player, command.requestId(), ComboAuthority.Result.REJECTED, false);
            return;
        }
        // A source mismatch is reported as STALE rather than REJECTED, because the command was
        // built against a different node or revision.
        if (!matchesSource(player, authority, command)) {
            authority.reject(command.requestId(), ComboAuthority.Result.STALE);
            publish(container, player, command.requestId(), ComboAuthority.Result.STALE, false);
            return;
        }
        ComboNode data = player.getCurrentDataNode();
        // A normal press on a node that disallows buffering is refused unless a window is already
        // open; follow-ups skip this check.
        if (!command.isFollowup() && data != null && !data.isAllowBuffer() && !windowOpen(patch)) {
            authority.reject(command.requestId(), ComboAuthority.Result.REJECTED);
            publish(container, player, command.requestId(), ComboAuthority.Result.REJECTED, false);
            return;
        }
        // The buffer length is the client's request, capped at 40 for follow-ups or at the policy
        // duration otherwise, and floored at 0. For example, bufferTicks 12 with policy 8 gives 8,
        // while a follow-up asking for 12 gets 12.
        int duration = Math.max(0, Math.min(command.bufferTicks(), command.isFollowup()
                ? 40 : ComboBufferPolicy.duration(container, command.longPress())));
        // The deadline is built from the same level reading that tick compares against it for
        // expiry.
        authority.buffer(command, original.m_9236_().m_46467_() + duration);
        publish(container, player, command.requestId(), ComboAuthority.Result.BUFFERED, false);
        // Running tick right away lets a command whose window is already open execute within this
        // same call.
        tick(container);
    }

    /**
     * A follow-up must match the live crazy-combo action in session id, source node, weapon and
     * key index, be past step 0 and not terminal, and the current logic node must allow
     * hold-finish follow-ups without resetting the combo. A normal command only needs the revision
     * and logic id the authority holds.
     */
    private static boolean matchesSource(DMCPlayer player, ComboAuthority authority, ComboCommand command) {
        if (command.isFollowup()) {
            WeaponActionSession action = player.getActionSession();
            return action != null && action.sessionId() == command.actionSessionId()
                    && action.actionType() == WeaponActionType.CRAZY_COMBO
                    && !action.stage().isTerminal() && action.actionStep() > 0
                    && action.sourceNodeId() == command.sourceLogicId()
                    && action.ownerWeapon().networkId() == command.weaponId()
                    && action.inputKeyIndex() == command.typeOrdinal()
                    && player.getCurrentLogicNode() instanceof ICrazyComboNode node
                    && (node.isCcHoldFinishFollowupEnabled() && !node.isCcResetCombo());
        }
        return command.revision() == authority.revision() && command.sourceLogicId() == authority.logicId();
    }

    /**
     * Besides the three player flag checks, the player must not be stunned, must be in Epic Fight
     * mode with remote input context active, and must still hold the weapon and selection the
     * command was made for.
     */
    private static boolean validContext(SkillContainer container, ComboCommand command) {
        ServerPlayerPatch patch = container.getServerExecutor();
        ServerPlayer original = patch.getOriginal();
        return original.m_6084_() && !original.m_5833_() && !original.m_20159_()
                && !patch.isStunned() && patch.getPlayerMode() == PlayerPatch.PlayerMode.EPICFIGHT
                && PlayerInputState.isRemoteContextActive(original)
                && DmcWeaponManager.getActiveWeapon(original).networkId() == command.weaponId()
                && YamatoPlayerStateProvider.get(original).getWeaponSelectionSequence()
                        == command.selectionSequence();
    }

    /**
     * Any one of three sources opens the window: entity state allowing a basic attack, the
     * interrupt-window condition, or the Yamato rapid-slash loop window.
     */
    private static boolean windowOpen(ServerPlayerPatch patch) {
        return patch.getEntityState().canBasicAttack()
                || ComboInterruptWindowCondition.check(patch)
                || Yamato.isSdtRapidSlashLoopWindow(patch);
    }

    /**
     * Does nothing when no command is pending.
     */
    public static void tick(SkillContainer container) {
        if (!(container.getExecutor() instanceof ServerPlayerPatch patch)
                || !(container.getSkill() instanceof ComboBasicAttack skill)) return;
        DMCPlayer player = DMCPlayerCapabilityProvider.get(patch.getOriginal());
        ComboAuthority authority = observe(container, player);
        ComboCommand command = authority.pending();
        if (command == null) return;

        ComboAuthority.Result failure = null;
        // The checks are ordered so that loss of context reports CANCELLED before expiry, and
        // expiry is reported before a source mismatch.
        if (!validContext(container, command)) failure = ComboAuthority.Result.CANCELLED;
        else if (patch.getOriginal().m_9236_().m_46467_() > authority.deadline())
            failure = ComboAuthority.Result.EXPIRED;
        else if (!matchesSource(player, authority, command)) failure = ComboAuthority.Result.STALE;
        // A CC_HOLD command that passed those checks also fails if its key was released or pressed
        // again, since the press sequence would change.
        if (failure == null && command.kind() == ComboCommand.Kind.CC_HOLD) {
            WeaponActionSession action = player.getActionSession();
            // Without an action session the bit is -1, which fails the lower bound below; bits
            // above 12 are refused as well.
            int inputBit = action != null ? PlayerInputState.COMBO_KEY_BIT + action.inputKeyIndex() : -1;
            if (inputBit < PlayerInputState.COMBO_KEY_BIT || inputBit > 12
                    || !PlayerInputState.isRemoteDown(patch.getOriginal(), inputBit)
                    || PlayerInputState.getRemotePressSequence(patch.getOriginal(), inputBit)
                    != command.pressSequence()) failure = ComboAuthority.Result.CANCELLED;
        }
        // Failures end the request and reply. The paths below may instead return with the command
        // still pending, so it is retried on a later call.
        if (failure != null) {
            authority.finish(failure);
            publish(container, player, command.requestId(), failure, false);
            return;
        }

        if (command.isFollowup()) {
            WeaponActionSession action = player.getActionSession();
            // A follow-up stays pending until its action reaches FINISH.
            if (action.stage() != WeaponActionStage.FINISH) return;
            // matchesSource has just confirmed that the action exists and the logic node is an
            // ICrazyComboNode, so this cast holds.
            ICrazyComboNode source = (ICrazyComboNode) player.getCurrentLogicNode();
            ComboNode finish = source.getCcFinish();
            // If the animation actually playing is not the node's CC finish animation, the
            // follow-up is cancelled rather than left waiting.
            if (finish == null || finish.getAnimationAccessor() == null
                    || !DMCAnimationUtils.sameAnimation(
                    DMCAnimationUtils.getRealAnimation(patch),
                    finish.getAnimationAccessor().get())) {
                authority.finish(ComboAuthority.Result.CANCELLED);
                publish(container, player, command.requestId(), ComboAuthority.Result.CANCELLED, false);
                return;
            }
        }
        WeaponActionSession currentAction = player.getActionSession();
        // A normal command waits while a crazy combo action is running and has not yet reached
        // FINISH.
        if (!command.isFollowup() && currentAction != null
                && currentAction.actionType() == WeaponActionType.CRAZY_COMBO
                && !currentAction.stage().isTerminal()
                && currentAction.stage() != WeaponActionStage.FINISH) return;
        if (!windowOpen(patch)) return;
        // When basic attacks are blocked and the rapid-slash window is closed, the window came
        // only from the interrupt condition. In that case the route from the current node for this
        // type, or for one of its sub-types, must itself carry that condition.
        if (!patch.getEntityState().canBasicAttack()
                && !Yamato.isSdtRapidSlashLoopWindow(patch)
                && !routeAllowsInterrupt(player.getCurrentLogicNode(),
                ComboType.ENUM_MANAGER.get(command.typeOrdinal()))) return;

        // Success is judged by whether authority.executions grew during the call, not by canUse
        // alone.
        long before = authority.executions();
        // While the transaction runs, feedback does not publish, so a single reply is sent at the
        // end that includes any direction consumption.
        authority.beginTransaction();
        try {
            FriendlyByteBuf arguments = new FriendlyByteBuf(Unpooled.buffer());
            try {
                command.writeSkillArguments(arguments, nodeId(player.getCurrentDataNode()));
                if (container.canUse(patch, new SkillCastEvent(patch, container, arguments)))
                    skill.executeOnServer(container, ComboType.ENUM_MANAGER.get(command.typeOrdinal()),
                            command.pressedTicks(), command.intervalMillis(), command.longPress(),
                            command.directionMask(), command.directions(), command.captureTick());
            } finally {
                // The buffer is released even when canUse or execution throws.
                arguments.release();
            }
        } finally {
            // The outer finally always ends the transaction and finishes the request, so an
            // exception still leaves nothing pending and reports REJECTED unless the execution
            // counter rose.
            authority.endTransaction();
            authority.finish(authority.executions() > before ? ComboAuthority.Result.EXECUTED
                    : ComboAuthority.Result.REJECTED);
            publish(container, player, command.requestId(), authority.lastResult(), false);
        }
    }

    /**
     * Returns true when the next node for the type, or for any of its sub-types, has an
     * interrupt-window condition anywhere in its condition tree.
     */
    private static boolean routeAllowsInterrupt(ComboNode source, ComboType type) {
        if (source == null || type == null) return false;
        if (hasInterruptCondition(source.getNext(type))) return true;
        return type.getSubTypes().stream()
                .anyMatch(sub -> hasInterruptCondition(source.getNext(sub)));
    }

    /**
     * Searches the server and both-sides conditions, then recurses into the condition nodes.
     */
    private static boolean hasInterruptCondition(ComboNode node) {
        return node != null && (node.getConditions(Side.SERVER, Side.BOTH).stream()
                .anyMatch(condition -> condition instanceof ComboInterruptWindowCondition)
                || node.getConditionNodes().stream().anyMatch(ComboCommandServer::hasInterruptCondition));
    }

    /** Records direction consumption and publishes the state unless a transaction is running. */
    public static void feedback(SkillContainer container, DMCPlayer player, boolean consumeDirection) {
        ComboAuthority authority = player.getComboAuthority();
        authority.consumeDirection(consumeDirection);
        // Inside a transaction the consumption is kept for the single publish at the end of tick
        // instead of sending a state packet now.
        if (!authority.transaction())
            publish(container, player, 0, ComboAuthority.Result.STATE, false);
    }

    /**
     * The packet identifies the dimension, skill, weapon, selection, epoch, revision and a fresh
     * snapshot sequence, and it hands over the authority's pending direction consumption and
     * execution effects through its take methods.
     */
    private static void publish(SkillContainer container, DMCPlayer player, long requestId,
            ComboAuthority.Result result, boolean consumeDirection) {
        ComboAuthority authority = observe(container, player);
        ServerPlayer original = container.getServerExecutor().getOriginal();
        YamatoPlayerState weapon = YamatoPlayerStateProvider.get(original);
        authority.consumeDirection(consumeDirection);
        DMCNetwork.INSTANCE.send(PacketDistributor.PLAYER.with(() -> original), new SPComboState(
                original.m_19879_(), original.m_9236_().m_46472_().m_135782_(),
                container.getSkill().getRegistryName(), DmcWeaponManager.getActiveWeapon(original).networkId(),
                weapon.getWeaponSelectionSequence(), authority.epoch(), authority.revision(),
                authority.nextSnapshotSequence(), requestId, result,
                ComboBasicAttack.createFeedbackSnapshot(container, player),
                authority.takeDirectionConsumption(), authority.takeExecutionEffects()));
        DMCLog.info(DMCLog.Category.COMBO_SERVER,
                "[ComboCommand] player={} epoch={} revision={} request={} result={} logic={} execution={}",
                original.m_36316_().getName(), authority.epoch(), authority.revision(), requestId, result,
                authority.logicId(), authority.executions());
    }

    /**
     * -1 means no node, covering both null and the EMPTY sentinel.
     */
    private static int nodeId(ComboNode node) {
        return node == null || node == ComboNode.EMPTY ? -1 : node.getId();
    }
}
