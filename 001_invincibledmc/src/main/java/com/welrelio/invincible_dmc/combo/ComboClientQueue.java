/*
 * Queues combo inputs on the client and sends them one at a time through a ComboClientWindow.
 * offer adds an input with an expiry tick, and next takes the oldest unexpired one and submits it
 * as a command stamped with the window's epoch, revision and logic id. accept applies a server
 * snapshot, drops the in-flight input on a final result, and may put a stale normal input back at
 * the front. active holds the input whose command is in flight, alongside the window's pending
 * command.
 */
package com.welrelio.invincible_dmc.combo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

public final class ComboClientQueue {
    /**
     * retries counts how often a STALE reply has sent this input back to the queue.
     */
    private record Queued(ComboCommand intent, long expires, int retries) {}

    private final ComboClientWindow window = new ComboClientWindow();
    private final Deque<Queued> queue = new ArrayDeque<>();
    private Queued active;
    /**
     * True until the first snapshot after construction or reset, so that first epoch change keeps
     * inputs queued before it.
     */
    private boolean freshContext = true;

    public ComboClientWindow window() { return this.window; }
    public int queuedCount() { return this.queue.size(); }

    public boolean hasInput(int typeOrdinal) {
        // Looks at both the in-flight input and the queued ones.
        return this.active != null && this.active.intent.typeOrdinal() == typeOrdinal
                || this.queue.stream().anyMatch(input -> input.intent.typeOrdinal() == typeOrdinal);
    }

    public void offer(ComboCommand intent, long expires, int capacity) {
        if (intent.isFollowup()) {
            // A follow-up for the session already in flight is dropped; otherwise it replaces
            // queued normal inputs and earlier follow-ups of its session.
            if (this.active != null && this.active.intent.actionSessionId() == intent.actionSessionId()) return;
            this.queue.removeIf(input -> input.intent.kind() == ComboCommand.Kind.NORMAL
                    || input.intent.actionSessionId() == intent.actionSessionId());
        }
        while (this.queue.size() >= Math.max(1, Math.min(8, capacity))) this.queue.removeFirst();
        this.queue.addLast(new Queued(intent, expires, 0));
    }

    public ComboCommand cancelMatching(Predicate<ComboCommand> predicate) {
        this.queue.removeIf(input -> predicate.test(input.intent));
        // Queued matches are simply dropped, but a matching in-flight input also clears the
        // window.
        if (this.active != null && predicate.test(this.active.intent)) return cancelFlight();
        return null;
    }

    public ComboCommand cancelFlight() {
        ComboCommand pending = this.window.pending();
        this.window.clearPending();
        this.active = null;
        // Returns a CANCEL copy of the command in flight for sending, or null if nothing was in
        // flight.
        return pending == null ? null : pending.withKind(ComboCommand.Kind.CANCEL);
    }

    public ComboCommand reset() {
        ComboCommand cancel = cancelFlight();
        this.queue.clear();
        this.freshContext = true;
        return cancel;
    }

    public ComboCommand next(long requestId, int weaponId, int selectionSequence, long tick) {
        // Nothing is sent while a command is in flight or before any snapshot has set a nonzero
        // epoch.
        if (this.window.pending() != null || this.window.epoch() == 0) return null;
        this.queue.removeIf(input -> tick > input.expires);
        if (this.queue.isEmpty()) return null;
        this.active = this.queue.removeFirst();
        ComboCommand intent = this.active.intent;
        // Normal inputs take the server's current logic id and follow-ups keep their own;
        // bufferTicks is cut to the remaining life, so 10 with expiry 4 ticks away becomes 4.
        ComboCommand command = new ComboCommand(intent.kind(), requestId, this.window.epoch(), this.window.revision(),
                intent.kind() == ComboCommand.Kind.NORMAL ? this.window.logicId() : intent.sourceLogicId(),
                weaponId, selectionSequence, intent.actionSessionId(), intent.pressSequence(),
                intent.typeOrdinal(), intent.pressedTicks(), intent.intervalMillis(), intent.longPress(),
                intent.directionMask(), intent.directions(), intent.captureTick(),
                (int) Math.max(0, Math.min(intent.bufferTicks(), this.active.expires - tick)));
        this.window.submit(command, tick);
        return command;
    }

    /** Returns true when the authoritative snapshot was accepted as current. */
    public boolean accept(long epoch, long revision, long sequence, int logicId,
                          long requestId, ComboAuthority.Result result, long tick) {
        // Compared before window.accept overwrites the epoch.
        boolean newEpoch = this.window.epoch() != epoch;
        if (!this.window.accept(epoch, revision, sequence, logicId)) return false;
        if (newEpoch) {
            this.active = null;
            if (!this.freshContext) this.queue.clear();
        }
        this.freshContext = false;
        // Sampled before acknowledge, which would clear the pending command that sampleLatency
        // matches on.
        this.window.sampleLatency(requestId, result, tick);
        Queued completed = this.active;
        if (this.window.acknowledge(requestId, result)) {
            this.active = null;
            // A STALE normal input is retried up to two times, ahead of newer inputs, while it has
            // not expired.
            if (result == ComboAuthority.Result.STALE && completed != null && completed.retries < 2
                    && completed.intent.kind() == ComboCommand.Kind.NORMAL && tick < completed.expires) {
                this.queue.addFirst(new Queued(completed.intent, completed.expires, completed.retries + 1));
            }
        }
        return true;
    }
}
