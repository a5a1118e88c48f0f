/*
 * Keeps the client's copy of the server combo state, meaning the latest accepted epoch, revision,
 * sequence and logic id, and the single command in flight. It records send ticks for retry and
 * timeout checks and keeps a round-trip estimate measured from the first BUFFERED reply.
 */
package com.welrelio.invincible_dmc.combo;

public final class ComboClientWindow {
    private long epoch;
    private long revision;
    private long sequence;
    private int logicId = -1;
    private ComboCommand pending;
    private long sentTick;
    private long firstSentTick;
    private int roundTripTicks;
    private boolean latencySampled;

    public boolean accept(long nextEpoch, long nextRevision, long nextSequence, int nextLogicId) {
        // Snapshots from an older epoch, or with a sequence not above the last one in the same
        // epoch, are ignored; a new epoch drops the command in flight.
        if (nextEpoch < this.epoch || nextEpoch == this.epoch && nextSequence <= this.sequence) return false;
        if (nextEpoch != this.epoch) this.pending = null;
        this.epoch = nextEpoch;
        this.revision = nextRevision;
        this.sequence = nextSequence;
        this.logicId = nextLogicId;
        return true;
    }

    public void submit(ComboCommand command, long tick) {
        if (this.pending != null) throw new IllegalStateException("Combo command already in flight");
        this.pending = command;
        this.latencySampled = false;
        // firstSentTick stays fixed for timeouts and latency, while sentTick moves on each retry.
        this.firstSentTick = tick;
        this.sentTick = tick;
    }

    public void sampleLatency(long requestId, ComboAuthority.Result result, long tick) {
        if (this.pending != null && this.pending.requestId() == requestId
                && !this.latencySampled && result == ComboAuthority.Result.BUFFERED) {
            // Only the first BUFFERED reply to the pending request sets the round trip, clamped to
            // 0..12 ticks.
            this.roundTripTicks = (int) Math.max(0, Math.min(12, tick - this.firstSentTick));
            this.latencySampled = true;
        }
    }

    public int transportAllowance(int reportedLatencyMillis) {
        // Milliseconds become 50 ms ticks rounded up, so 120 ms gives 3; the larger estimate plus
        // 2 ticks is capped at 12.
        int reportedTicks = (int) Math.ceil(Math.max(0, reportedLatencyMillis) / 50.0D);
        return Math.min(12, Math.max(this.roundTripTicks, reportedTicks) + 2);
    }

    public boolean acknowledge(long requestId, ComboAuthority.Result result) {
        if (this.pending == null || this.pending.requestId() != requestId
                || result == ComboAuthority.Result.STATE || result == ComboAuthority.Result.BUFFERED) return false;
        this.pending = null;
        return true;
    }

    /**
     * A resend is due 6 ticks after the latest send, and the command times out 80 ticks after the
     * first.
     */
    public boolean retryDue(long tick) { return this.pending != null && tick - this.sentTick >= 6; }
    public boolean timedOut(long tick) { return this.pending != null && tick - this.firstSentTick > 80; }
    public void retried(long tick) { this.sentTick = tick; }
    public void clearPending() { this.pending = null; }
    public long epoch() { return this.epoch; }
    public long revision() { return this.revision; }
    public int logicId() { return this.logicId; }
    public ComboCommand pending() { return this.pending; }
}
