/*
 * Holds scheduled doppelganger input events and releases them in tick order once their tick
 * arrives. Entries are ordered by scheduled tick and, on ties, by an increasing sequence number,
 * so events for the same tick come out in the order they were added. The queue is capped at 64
 * entries, and callers drain it with pollDue, one event per call, until it returns null.
 */
package com.welrelio.invincible_dmc.entity.doppelganger;

import java.util.Comparator;
import java.util.PriorityQueue;

import javax.annotation.Nullable;

public final class DoppelgangerInputQueue {
    private static final int MAX_PENDING_INPUTS = 64;

    private final PriorityQueue<PendingInput> pendingInputs = new PriorityQueue<>(
            Comparator.comparingLong((PendingInput pending) -> pending.event().scheduledTick())
                    .thenComparingLong(PendingInput::sequence));
    private long nextSequence;

    public void add(DoppelgangerInputEvent event) {
        // When the queue is full, the head is dropped to make room. That is the entry with the
        // earliest scheduled tick, not the new event.
        if (this.pendingInputs.size() >= MAX_PENDING_INPUTS) {
            this.pendingInputs.poll();
        }
        this.pendingInputs.add(new PendingInput(event, ++this.nextSequence));
    }

    @Nullable
    public DoppelgangerInputEvent pollDue(long currentTick) {
        PendingInput next = this.pendingInputs.peek();
        // Returns null both when the queue is empty and when the next event is still in the
        // future. With events at ticks 10, 10 and 12 and a current tick of 10, two calls return
        // the tick-10 events in insertion order and a third call returns null.
        if (next == null || next.event().scheduledTick() > currentTick) {
            return null;
        }
        return this.pendingInputs.remove().event();
    }

    public void clear() {
        this.pendingInputs.clear();
        // Restarting the counter is harmless because the queue is now empty, so no older sequence
        // numbers remain to compare against.
        this.nextSequence = 0L;
    }

    private record PendingInput(DoppelgangerInputEvent event, long sequence) {
    }
}
