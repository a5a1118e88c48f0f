/*
 * Holds the server-side combo state for one player and the values it reports back to the client.
 * The epoch changes whenever the observed context string changes, dropping the pending command and
 * request tracking, and the revision rises on that and on each change of logic id or execution
 * count. At most one buffered command is pending, with a deadline. Direction consumption and new
 * executions are latched flags that the take methods read and clear.
 */
package com.welrelio.invincible_dmc.combo;

import java.util.concurrent.atomic.AtomicLong;

public final class ComboAuthority {
    /**
     * A counter shared across instances, so each instance and each context change gets an epoch no
     * other has used.
     */
    private static final AtomicLong EPOCHS = new AtomicLong();

    public enum Result { STATE, BUFFERED, EXECUTED, STALE, REJECTED, EXPIRED, CANCELLED }

    private long epoch = EPOCHS.incrementAndGet();
    private long revision;
    private long snapshotSequence;
    private long executions;
    private long observedExecutions;
    private long publishedExecutions;
    private String context;
    private int logicId = -1;
    private long lastRequestId;
    private Result lastResult = Result.STATE;
    private ComboCommand pending;
    private long deadline;
    private boolean transaction;
    private boolean consumeDirection;

    public void observe(String nextContext, int nextLogicId) {
        // The first observe, with context still null, only records the context and never opens a
        // new epoch.
        if (this.context != null && !this.context.equals(nextContext)) {
            this.epoch = EPOCHS.incrementAndGet();
            this.pending = null;
            this.lastRequestId = 0;
            this.lastResult = Result.STATE;
            this.revision++;
        }
        this.context = nextContext;
        // A recordExecution since the last observe bumps the revision once, even when the logic id
        // is unchanged.
        if (this.logicId != nextLogicId || this.observedExecutions != this.executions) {
            this.logicId = nextLogicId;
            this.observedExecutions = this.executions;
            this.revision++;
        }
    }

    public long epoch() {
        return this.epoch;
    }

    public long revision() {
        return this.revision;
    }

    public long executions() {
        return this.executions;
    }

    public int logicId() {
        return this.logicId;
    }

    public ComboCommand pending() {
        return this.pending;
    }

    public long deadline() {
        return this.deadline;
    }

    public long lastRequestId() {
        return this.lastRequestId;
    }

    public Result lastResult() {
        return this.lastResult;
    }

    public boolean transaction() {
        return this.transaction;
    }

    public long nextSnapshotSequence() {
        return ++this.snapshotSequence;
    }

    public void recordExecution() {
        ++this.executions;
    }

    public void beginTransaction() {
        this.transaction = true;
    }

    public void endTransaction() {
        this.transaction = false;
    }

    public void consumeDirection(boolean consume) {
        // Requests are ORed in, so one true sticks until takeDirectionConsumption clears it.
        this.consumeDirection |= consume;
    }

    public boolean takeDirectionConsumption() {
        boolean consume = this.consumeDirection;
        this.consumeDirection = false;
        return consume;
    }

    public boolean takeExecutionEffects() {
        // Returns true once after any number of recordExecution calls, then false until the next
        // one.
        boolean changed = this.executions != this.publishedExecutions;
        this.publishedExecutions = this.executions;
        return changed;
    }

    public void buffer(ComboCommand command, long expires) {
        this.pending = command;
        this.deadline = expires;
        this.lastRequestId = command.requestId();
        this.lastResult = Result.BUFFERED;
    }

    public void finish(Result result) {
        this.pending = null;
        this.lastResult = result;
    }

    public void reject(long requestId, Result result) {
        // A rejection never moves lastRequestId backward, whereas buffer sets it directly.
        this.lastRequestId = Math.max(this.lastRequestId, requestId);
        this.lastResult = result;
    }
}
