/*
 * Runs a combo tree for one weapon-innate skill. On the server, executeOnServer moves the player's
 * logic node one step per input, picks the condition branch to play, plays it and sends a snapshot
 * through ComboCommandServer.feedback. updateContainer ticks each holder: it steps a crazy combo
 * session through loop, finish and done, and sends an idle combo back to its root. On the client,
 * applyCommandSnapshot rebuilds the same nodes and session from that snapshot, so the ids written
 * by createFeedbackSnapshot must be found through the same root's find on both ends. Two pointers
 * are kept per player: the logic node, which decides the next step, and the data node, which is
 * the node whose animation played.
 */
package com.welrelio.invincible_dmc.skill.weapon_innate;

import com.welrelio.invincible_dmc.DMConfig;
import com.welrelio.invincible_dmc.api.events.Side;
import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.api.skill.ComboType;
import com.welrelio.invincible_dmc.api.skill.ICrazyComboNode;
import com.welrelio.invincible_dmc.api.skill.crazycombo.CrazyComboHandoff;
import com.welrelio.invincible_dmc.capability.DMCPlayer;
import com.welrelio.invincible_dmc.capability.DMCPlayerCapabilityProvider;
import com.welrelio.invincible_dmc.capability.weapon.DmcWeaponManager;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionSession;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionStage;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionType;
import com.welrelio.invincible_dmc.client.input.ComboExecutionDispatcher;
import com.welrelio.invincible_dmc.client.input.DMComboEngine;
import com.welrelio.invincible_dmc.client.input.DirectionTracker;
import com.welrelio.invincible_dmc.combo.ComboCommandServer;
import com.welrelio.invincible_dmc.conditions.DirectionalSequenceCondition;
import com.welrelio.invincible_dmc.utils.DMCAnimationUtils;
import com.welrelio.invincible_dmc.utils.DMCLog;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.data.conditions.Condition;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * A weapon-innate skill that walks a combo tree: each executed input moves the player's logic node
 * to the next node and plays that node's animation. The server runs it from combo commands; the
 * client only applies the server's snapshots.
 */
public class ComboBasicAttack extends Skill {
    /** Idle ticks after the last animation before the combo goes back to its root. */
    private static final int COMBO_RESET_TICKS = 10;

    /**
     * May be null; getRoot then hands out ComboNode.EMPTY, which lets a subclass pass null and
     * supply its tree by overriding getRoot.
     */
    @Nullable private final ComboNode root;
    private final int inputBufferCapacity;
    private final int inputBufferDurationTicks;
    /**
     * Consecutive idle server ticks per container. The keys are weak, so a dropped container takes
     * its count with it. Any non-idle tick removes the entry, so the next idle stretch counts from
     * 1 again.
     */
    private final Map<SkillContainer, Integer> idleTicks = new WeakHashMap<>();

    /**
     * A negative buffer duration leaves it to DMConfig.
     */
    public ComboBasicAttack(ResourceLocation registryName, @Nullable ComboNode root, int inputBufferCapacity,
                            int inputBufferDurationTicks) {
        super(registryName);
        this.root = root;
        this.inputBufferCapacity = inputBufferCapacity;
        this.inputBufferDurationTicks = inputBufferDurationTicks;
    }

    /**
     * Never returns null, so callers can call getNext, find or getId on the result without a
     * check. The container is unused here but lets subclasses choose a tree per holder.
     */
    public ComboNode getRoot(SkillContainer container) {
        return this.root != null ? this.root : ComboNode.EMPTY;
    }

    /** How many presses the client may queue. */
    public int getInputBufferCapacity() {
        return this.inputBufferCapacity;
    }

    public int getInputBufferDurationTicks() {
        // A negative stored value is read from DMConfig on every call, so config changes apply at
        // once. For example, -1 gives the config value, while 0 stays 0.
        return this.inputBufferDurationTicks >= 0 ? this.inputBufferDurationTicks : DMConfig.INPUT_BUFFER_DURATION_TICKS.get();
    }

    /**
     * Server tick of the holder: the crazy combo moves from loop to finish to done, an idle combo
     * goes back to its root, then the buffered command and the follow-up handoff get their chance.
     */
    @Override
    public void updateContainer(SkillContainer container) {
        // Only server-side holders are ticked here; clients change combo state only through
        // applyCommandSnapshot.
        if (!(container.getExecutor() instanceof ServerPlayerPatch patch)) return;
        DMCPlayer player = DMCPlayerCapabilityProvider.get(patch.getOriginal());
        // Runs before the idle test, so a session that this call completes or interrupts no longer
        // blocks the idle count on the same tick.
        updateCrazyCombo(container, patch, player);
        boolean idle = DMCAnimationUtils.getRealAnimation(patch) == null && player.getActionSession() == null;
        // merge adds 1 to the stored count, or stores 1 when there is none. With COMBO_RESET_TICKS
        // at 10 and a strict greater-than test below, the reset fires on the 11th idle tick in a
        // row.
        int idleFor = idle ? this.idleTicks.merge(container, 1, Integer::sum) : 0;
        if (!idle) this.idleTicks.remove(container);
        ComboNode rootNode = getRoot(container);
        // A null logic node is left alone because executeOnServer already starts from the root
        // when it sees null. Once the node is the root, this test fails, so the reset and its
        // feedback happen once per idle stretch.
        if (idleFor > COMBO_RESET_TICKS && player.getCurrentLogicNode() != null && player.getCurrentLogicNode() != rootNode) {
            player.setCurrentNodes(rootNode, rootNode);
            // Sends the reset to the client so its mirrored nodes match the server.
            ComboCommandServer.feedback(container, player, false);
        }
        // Runs after the reset, so a buffered command that fires on the reset tick starts from the
        // root.
        ComboCommandServer.tick(container);
        CrazyComboHandoff.tick(container);
    }

    /**
     * When the loop animation ends the finish plays; when the finish ends the session completes.
     * Anything else replacing the animation interrupts the session.
     */
    private void updateCrazyCombo(SkillContainer container, ServerPlayerPatch patch, DMCPlayer player) {
        WeaponActionSession session = player.getActionSession();
        // Only crazy combo sessions whose active node implements ICrazyComboNode are managed; any
        // other session is left untouched.
        if (session == null || session.actionType() != WeaponActionType.CRAZY_COMBO
                || !(player.getActiveCrazyComboNode() instanceof ICrazyComboNode crazy)) return;
        ComboNode finish = crazy.getCcFinish();
        // In the FINISH stage the finish node's animation should be playing; in the LOOP stage (or
        // any other stage) the crazy node's own animation should be.
        ComboNode expected = session.stage() == WeaponActionStage.FINISH ? finish : player.getActiveCrazyComboNode();
        StaticAnimation playing = DMCAnimationUtils.getRealAnimation(patch);
        // While the expected animation still plays, nothing changes and no feedback is sent.
        if (expected != null && expected.getAnimationAccessor() != null
                && DMCAnimationUtils.sameAnimation(playing, expected.getAnimationAccessor().get())) return;
        // The loop ended with nothing playing and a finish exists: the session moves to FINISH and
        // the data node moves to the finish node, while the logic node stays on the crazy node.
        if (playing == null && session.stage() == WeaponActionStage.LOOP && finish != null && finish.getAnimationAccessor() != null) {
            session.transitionTo(WeaponActionStage.FINISH);
            // The data node is set before the animation plays, so the snapshot sent below reports
            // the finish node.
            player.setCurrentDataNode(finish);
            patch.playAnimationSynchronized(finish.getAnimationAccessor(), 0.0F);
        } else {
            // Nothing playing means the session ran out on its own (the finish ended, or the loop
            // ended with no finish), so it is COMPLETED. Any other animation playing means it was
            // replaced, so it is INTERRUPTED.
            player.clearActionSession(playing == null ? WeaponActionStage.COMPLETED : WeaponActionStage.INTERRUPTED);
            player.setActiveCrazyComboNode(null);
            // Only nodes flagged with isCcResetCombo send both pointers back to the root;
            // otherwise the combo continues from the crazy node.
            if (crazy.isCcResetCombo()) player.setCurrentNodes(getRoot(container), getRoot(container));
        }
        // Reached only when the session changed, so every stage change reaches the client.
        ComboCommandServer.feedback(container, player, false);
    }

    /**
     * Moves the logic node along the tree for this input (from the root again once a chain has no
     * next node), plays the first node whose server conditions pass and records the execution.
     */
    public void executeOnServer(SkillContainer container, ComboType type, int pressedTicks, long intervalMillis,
                                boolean longPress, int directionMask, List<DirectionTracker.DirectionEvent> directions,
                                long captureTick) {
        // A null type or a non-server executor is ignored without changing any state.
        if (!(container.getExecutor() instanceof ServerPlayerPatch patch) || type == null) return;
        ServerPlayer original = patch.getOriginal();
        DMCPlayer player = DMCPlayerCapabilityProvider.get(original);
        ComboNode rootNode = getRoot(container);
        // A null or EMPTY logic node means the combo has not started, so the step is taken from
        // the root.
        ComboNode from = player.getCurrentLogicNode() == null || player.getCurrentLogicNode() == ComboNode.EMPTY
                ? rootNode : player.getCurrentLogicNode();
        ComboNode next = from.getNext(type);
        // When the chain has no continuation for this input, the input restarts from the root. For
        // example, after the last node of a chain, pressing the same key plays the root's first
        // node for that key. When the root itself has no next node, nothing happens.
        if (next == null && from != rootNode) next = rootNode.getNext(type);
        // resolve returns next itself or one of its condition nodes; it returns null when next's
        // own conditions fail.
        ComboNode played = next == null ? null : resolve(next, patch, directionMask, directions, captureTick);
        // Returns before any state change, so a rejected input leaves the nodes, the session and
        // the client untouched.
        if (played == null || played.getAnimationAccessor() == null) return;

        WeaponActionSession session = player.getActionSession();
        // Any new move ends a running crazy combo. A session already in its FINISH stage counts as
        // completed, and one still looping counts as interrupted.
        if (session != null && session.actionType() == WeaponActionType.CRAZY_COMBO) {
            player.clearActionSession(session.stage() == WeaponActionStage.FINISH
                    ? WeaponActionStage.COMPLETED : WeaponActionStage.INTERRUPTED);
            player.setActiveCrazyComboNode(null);
        }
        // Whether a crazy combo starts depends on the logic node next, not on the resolved node
        // played. The session stores next's id and the key's universal ordinal, and starts in
        // LOOP.
        if (next instanceof ICrazyComboNode) {
            player.beginActionSession(DmcWeaponManager.getActiveWeapon(original), WeaponActionType.CRAZY_COMBO,
                    next.getId(), type.universalOrdinal(), original.f_19797_, WeaponActionStage.LOOP);
            player.setActiveCrazyComboNode(next);
        }
        // The logic pointer takes the tree step next, and the data pointer takes the played node,
        // which may be a condition child. The following input therefore steps from next, never
        // from the child.
        player.setCurrentNodes(next, played);
        player.setComboKeyIndex(type.universalOrdinal());
        patch.playAnimationSynchronized(played.getAnimationAccessor(), 0.0F);
        player.getComboAuthority().recordExecution();
        DMCLog.info(DMCLog.Category.COMBO_SERVER, "[ComboExecute] player={} type={} logic={} data={} held={}",
                original.m_36316_().getName(), type, next.getId(), played.getId(), pressedTicks);
        // The flag passed is whether any direction was held with this press.
        ComboCommandServer.feedback(container, player, directionMask != 0);
    }

    /** The node itself, or the first of its condition nodes that passes; null when its conditions fail. */
    @Nullable
    private static ComboNode resolve(ComboNode node, ServerPlayerPatch patch, int directionMask,
                                     List<DirectionTracker.DirectionEvent> directions, long captureTick) {
        // The node's own conditions gate the whole subtree, so children are never tried when the
        // parent fails.
        if (!conditionsPass(node, patch, directionMask, directions, captureTick)) return null;
        // Depth first in getConditionNodes order, and the first child that resolves wins. Example:
        // if child B fails and child C passes while C's only child D fails, the result is C. The
        // node itself is returned only when no child resolves.
        for (ComboNode option : node.getConditionNodes()) {
            ComboNode resolved = resolve(option, patch, directionMask, directions, captureTick);
            if (resolved != null) return resolved;
        }
        return node;
    }

    /** Direction sequences are tested against the press; every other condition against the player. */
    @SuppressWarnings("unchecked")
    private static boolean conditionsPass(ComboNode node, ServerPlayerPatch patch, int directionMask,
                                          List<DirectionTracker.DirectionEvent> directions, long captureTick) {
        // Only SERVER and BOTH conditions are tested here. A node with no such conditions passes.
        for (Condition<?> condition : node.getConditions(Side.SERVER, Side.BOTH)) {
            // A directional sequence is checked against the press's captured mask, events and tick
            // instead of the player's state. Every other condition gets the patch through an
            // unchecked cast.
            boolean passed = condition instanceof DirectionalSequenceCondition sequence
                    ? DirectionalSequenceCondition.check(sequence, directionMask, directions, captureTick)
                    : ((Condition<Object>) condition).predicate(patch);
            if (!passed) return false;
        }
        return true;
    }

    /**
     * What the client needs after a command: the logic and data node ids and the running action
     * session.
     */
    public static CompoundTag createFeedbackSnapshot(SkillContainer container, DMCPlayer player) {
        CompoundTag tag = new CompoundTag();
        // nodeId writes -1 for a null or EMPTY node.
        tag.m_128405_("currentLogicNodeId", nodeId(player.getCurrentLogicNode()));
        tag.m_128405_("currentDataNodeId", nodeId(player.getCurrentDataNode()));
        WeaponActionSession session = player.getActionSession();
        // The session keys are written only when a session exists; the client uses the presence of
        // "actionSessionId" to tell the two cases apart.
        if (session != null) {
            tag.m_128356_("actionSessionId", session.sessionId());
            // Enums are sent as ordinals and decoded with values()[ordinal] in
            // applyCommandSnapshot, so both ends need the same constant order.
            tag.m_128405_("actionType", session.actionType().ordinal());
            tag.m_128405_("actionSourceNodeId", session.sourceNodeId());
            tag.m_128405_("actionInputKey", session.inputKeyIndex());
            tag.m_128405_("actionStage", session.stage().ordinal());
        }
        return tag;
    }

    /**
     * Client side: takes the server's nodes and session. Consumed directions leave the local
     * direction history; a new crazy combo claims the queued normal presses.
     */
    public void applyCommandSnapshot(SkillContainer container, CompoundTag snapshot, boolean consumeDirection,
                                     boolean executionEffects) {
        Player original = container.getExecutor().getOriginal();
        DMCPlayer player = DMCPlayerCapabilityProvider.get(original);
        ComboNode rootNode = getRoot(container);
        // Ids are looked up in this side's current root, so the client must already resolve the
        // same tree as the server.
        player.setCurrentNodes(rootNode.find(snapshot.m_128451_("currentLogicNodeId")),
                rootNode.find(snapshot.m_128451_("currentDataNodeId")));
        // With no session in the snapshot, the mirror is cleared. The mirrored session takes its
        // weapon and its f_19797_ value from the client's own player, not from the snapshot.
        player.setActionSessionMirror(!snapshot.m_128441_("actionSessionId") ? null : new WeaponActionSession(
                snapshot.m_128454_("actionSessionId"), DmcWeaponManager.getActiveWeapon(original),
                WeaponActionType.values()[snapshot.m_128451_("actionType")], snapshot.m_128451_("actionSourceNodeId"),
                snapshot.m_128451_("actionInputKey"), original.f_19797_,
                WeaponActionStage.values()[snapshot.m_128451_("actionStage")]));
        // Runs after the nodes are applied.
        if (consumeDirection) DMComboEngine.consumeDirections();
        // Only when execution effects are requested, the new logic node is a crazy combo and the
        // local dispatcher is a ComboExecutionDispatcher, the command channel claims the queued
        // presses for it.
        if (executionEffects && player.getCurrentLogicNode() instanceof ICrazyComboNode
                && DMComboEngine.getLocalPlayerDispatcher() instanceof ComboExecutionDispatcher dispatcher) {
            dispatcher.getCommandChannel().claimCrazyCombo();
        }
    }

    /**
     * Puts the player back on the current root when the tree they stand in is no longer the active
     * weapon's. Returns whether anything changed.
     */
    public boolean reconcileComboRootWithWeaponState(SkillContainer container, String reason) {
        DMCPlayer player = DMCPlayerCapabilityProvider.get(container.getExecutor().getOriginal());
        ComboNode rootNode = getRoot(container);
        ComboNode logic = player.getCurrentLogicNode();
        // A missing logic node or one already under this root (compared by identity) changes
        // nothing and returns false.
        if (logic == null || logic.getRootNode() == rootNode) return false;
        // Both pointers are reset here, whereas VergilSkill.switchComboRootPreservingAction keeps
        // the data node.
        player.setCurrentNodes(rootNode, rootNode);
        DMCLog.info(DMCLog.Category.COMBO_ENGINE, "[ComboRoot] reset to root {} ({})", rootNode.getId(), reason);
        return true;
    }

    private static int nodeId(@Nullable ComboNode node) {
        // -1 marks "no node" in snapshots, for both null and EMPTY.
        return node == null || node == ComboNode.EMPTY ? -1 : node.getId();
    }
}
