/*
 * Client-side combo channel that turns resolved input intents into combo commands in a local queue
 * and sends them to the server one at a time. It applies the server's state snapshot when a
 * matching acknowledgement arrives. tick drives the flow: it resets when input is not allowed,
 * requests syncs until the server answers, then watches the single in-flight command or sends the
 * next queued one. A context key built from player, dimension, skill, weapon and selection
 * sequence guards every path, and any change to it resets the queue.
 */
package com.welrelio.invincible_dmc.client.input;

import com.welrelio.invincible_dmc.api.skill.ComboType;
import com.welrelio.invincible_dmc.capability.weapon.DmcWeaponManager;
import com.welrelio.invincible_dmc.capability.yamato.YamatoPlayerStateProvider;
import com.welrelio.invincible_dmc.combo.ComboBufferPolicy;
import com.welrelio.invincible_dmc.combo.ComboClientQueue;
import com.welrelio.invincible_dmc.combo.ComboClientWindow;
import com.welrelio.invincible_dmc.combo.ComboCommand;
import com.welrelio.invincible_dmc.network.DMCNetwork;
import com.welrelio.invincible_dmc.network.client.CPComboCommand;
import com.welrelio.invincible_dmc.network.server.SPComboState;
import com.welrelio.invincible_dmc.skill.weapon_innate.ComboBasicAttack;
import com.welrelio.invincible_dmc.utils.DMCLog;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import yesman.epicfight.skill.SkillSlots;

@OnlyIn(Dist.CLIENT)
public final class ClientComboChannel {

    private final ComboExecutionDispatcher executor;
    private final ComboClientQueue queue = new ComboClientQueue();
    /**
     * Last context key; null before the first refresh, so the first refresh stores a key without
     * resetting.
     */
    private String context;
    /**
     * True only after the server accepts an acknowledgement; while false, tick only sends sync
     * requests.
     */
    private boolean ready;
    /**
     * Sentinel for "no sync sent since reset". It is checked before the subtraction, so tick minus
     * MIN_VALUE is never computed.
     */
    private long lastSyncTick = Long.MIN_VALUE;

    public ClientComboChannel(ComboExecutionDispatcher executor) { this.executor = executor; }

    public boolean hasInput(ComboType type) { return queue.hasInput(type.universalOrdinal()); }

    /**
     * refreshContext runs first, so a queue left from an older context is reset before the new
     * command joins it.
     */
    public void offer(ComboIntentResolver.ComboInputIntent intent) {
        ComboBasicAttack skill = executor.getComboBasicSkill();
        if (skill == null) return;
        refreshContext();
        int duration = ComboBufferPolicy.duration(executor.getExecutorPatch().getSkill(SkillSlots.WEAPON_INNATE), intent.isLongPress());
        var connection = Minecraft.m_91087_().m_91403_();
        var info = connection == null ? null : connection.m_104949_(executor.getExecutorPatch().getOriginal().m_20148_());
        // The allowance is asked for with 0 when the connection or the player info is null.
        int allowance = queue.window().transportAllowance(info == null ? 0 : info.m_105330_());
        // The tick value given to the queue is engineTick + duration + allowance, e.g. 100 + 6 + 2
        // = 108. Capacity comes from the skill.
        queue.offer(draft(intent, ComboCommand.Kind.NORMAL, 0L, -1, 0L, duration),
                DMComboEngine.engineTick + duration + allowance, skill.getInputBufferCapacity());
    }

    /**
     * Follow-ups use a fixed 40-tick duration and a capacity of 8. Held presses record the current
     * press sequence so tick can detect release.
     */
    public void offerFollowup(ComboIntentResolver.ComboInputIntent intent, long sessionId, int sourceNodeId, boolean held) {
        if (executor.getComboBasicSkill() == null) return;
        refreshContext();
        long pressSeq = held ? DMComboEngine.getComboPressSequence(intent.type().universalOrdinal()) : 0L;
        queue.offer(draft(intent, held ? ComboCommand.Kind.CC_HOLD : ComboCommand.Kind.CC_TAP, sessionId, sourceNodeId,
                pressSeq, 40), DMComboEngine.engineTick + 40L, 8);
    }

    /**
     * The long-press flag can be true only for NORMAL commands; follow-ups always carry false.
     */
    private static ComboCommand draft(ComboIntentResolver.ComboInputIntent intent, ComboCommand.Kind kind,
            long sessionId, int sourceNodeId, long pressSequence, int duration) {
        return new ComboCommand(kind, 0L, 0L, 0L, sourceNodeId, -1, -1, sessionId, pressSequence,
                intent.type().universalOrdinal(), intent.pressDuration(), intent.pressIntervalMs(),
                kind == ComboCommand.Kind.NORMAL && intent.isLongPress(), intent.directionMask(),
                intent.directionEvents(), intent.captureTick(), duration);
    }

    public void claimCrazyCombo() {
        // Removes queued NORMAL commands; send ignores a null result.
        send(queue.cancelMatching(command -> command.kind() == ComboCommand.Kind.NORMAL));
    }

    public void cancelFollowup(long sessionId) {
        send(queue.cancelMatching(command -> command.isFollowup() && command.actionSessionId() == sessionId));
    }

    /**
     * Clearing lastSyncTick makes the next allowed tick send a sync at once.
     */
    public void reset() {
        send(queue.reset());
        ready = false;
        lastSyncTick = Long.MIN_VALUE;
    }

    public void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        // If any of these conditions holds, the channel resets on every tick, so nothing stays
        // queued while input is blocked.
        if (!DMComboEngine.shouldPlayerHandleInput() || minecraft.f_91074_ == null || minecraft.f_91080_ != null
                || !minecraft.m_91302_() || executor.getExecutorPatch().isStunned() || executor.getComboBasicSkill() == null) {
            reset();
            return;
        }
        refreshContext();
        long tick = DMComboEngine.engineTick;
        if (!ready) {
            // Until the server answers, request a state sync every 10 ticks.
            if (lastSyncTick == Long.MIN_VALUE || tick - lastSyncTick >= 10L) {
                send(ComboCommand.sync());
                lastSyncTick = tick;
            }
            return;
        }
        // Only one command is in flight at a time; queued commands wait until it clears.
        ComboClientWindow wire = queue.window();
        ComboCommand pending = wire.pending();
        if (pending != null) {
            ComboType type = ComboType.ENUM_MANAGER.get(pending.typeOrdinal());
            // Only CC_HOLD is checked: its key must still be pressed with an unchanged press
            // sequence. An unknown type or a release and re-press makes it invalid.
            boolean pressValid = pending.kind() != ComboCommand.Kind.CC_HOLD || type != null && ComboInputSampler.isPressed(type)
                    && DMComboEngine.getComboPressSequence(pending.typeOrdinal()) == pending.pressSequence();
            // Dropping ready forces a fresh sync on the next tick before anything else is sent.
            if (wire.timedOut(tick) || !pressValid) {
                send(queue.cancelFlight());
                ready = false;
                return;
            }
            if (wire.retryDue(tick)) {
                send(pending);
                wire.retried(tick);
            }
            return;
        }
        // With nothing in flight, the next queued command is stamped with a new input sequence,
        // the weapon id, the selection sequence and the tick.
        LocalPlayer player = executor.getExecutorPatch().getOriginal();
        send(queue.next(InputClock.nextSequence(), DmcWeaponManager.getActiveWeapon(player).networkId(),
                YamatoPlayerStateProvider.get(player).getWeaponSelectionSequence(), tick));
    }

    /**
     * For example, a weapon swap changes the selection sequence, so the key differs and the queue
     * resets.
     */
    private void refreshContext() {
        String next = contextKey();
        if (context != null && !context.equals(next)) reset();
        context = next;
    }

    /**
     * Requires a non-null combo skill; every caller checks for one first.
     */
    private String contextKey() {
        LocalPlayer player = executor.getExecutorPatch().getOriginal();
        return player.m_19879_() + ":" + player.m_9236_().m_46472_().m_135782_() + ":" + executor.getComboBasicSkill().getRegistryName()
                + ":" + DmcWeaponManager.getActiveWeapon(player) + ":" + YamatoPlayerStateProvider.get(player).getWeaponSelectionSequence();
    }

    public static void receive(SPComboState packet) {
        // Packets are ignored unless the local dispatcher is a ComboExecutionDispatcher.
        if (DMComboEngine.getLocalPlayerDispatcher() instanceof ComboExecutionDispatcher executor) {
            executor.getCommandChannel().accept(packet);
        }
    }

    private void accept(SPComboState packet) {
        LocalPlayer player = executor.getExecutorPatch().getOriginal();
        ComboBasicAttack skill = executor.getComboBasicSkill();
        // The packet is dropped unless skill, player, dimension, weapon and selection sequence all
        // match the current state.
        if (skill == null || !skill.getRegistryName().equals(packet.skillId()) || packet.snapshot() == null
                || packet.playerId() != player.m_19879_()
                || !packet.dimension().equals(player.m_9236_().m_46472_().m_135782_())
                || packet.weaponId() != DmcWeaponManager.getActiveWeapon(player).networkId()
                || packet.selectionSequence() != YamatoPlayerStateProvider.get(player).getWeaponSelectionSequence()) return;
        // -1 stands for a snapshot without a logic node id.
        int logicId = packet.snapshot().m_128441_("currentLogicNodeId") ? packet.snapshot().m_128451_("currentLogicNodeId") : -1;
        // If the queue rejects the ack, the snapshot is not applied and ready is unchanged.
        if (!queue.accept(packet.epoch(), packet.revision(), packet.sequence(), logicId, packet.requestId(), packet.result(), DMComboEngine.engineTick)) return;
        DMCLog.info(DMCLog.Category.COMBO_ENGINE,
                "[ComboClient] ACK epoch={} revision={} request={} result={} logic={} queued={}",
                packet.epoch(), packet.revision(), packet.requestId(), packet.result(), logicId, queue.queuedCount());
        ready = true;
        // The key is recaptured here so the next refresh does not reset the state just accepted.
        context = contextKey();
        skill.applyCommandSnapshot(executor.getExecutorPatch().getSkill(SkillSlots.WEAPON_INNATE), packet.snapshot(), packet.consumeDirection(), packet.executionEffects());
    }

    private static void send(ComboCommand command) {
        // Null commands are skipped, and nothing is sent while the connection is null.
        if (command != null && Minecraft.m_91087_().m_91403_() != null) {
            DMCLog.info(DMCLog.Category.COMBO_ENGINE,
                    "[ComboClient] SEND kind={} epoch={} revision={} request={} source={} selection={} action={} press={}",
                    command.kind(), command.epoch(), command.revision(), command.requestId(), command.sourceLogicId(),
                    command.selectionSequence(), command.actionSessionId(), command.pressSequence());
            DMCNetwork.sendToServer(new CPComboCommand(command));
        }
    }
}
