/*
 * Converts lists of direction events to and from packet bytes, with each list capped at
 * MAX_DIRECTION_EVENTS. The writer emits a one-byte count, then for each event one byte holding
 * the direction's ordinal followed by an eight-byte tick. The reader checks that same layout
 * before it builds any event, so the two methods must change together.
 */
package com.welrelio.invincible_dmc.network;

import com.welrelio.invincible_dmc.client.input.DirectionTracker;
import com.welrelio.invincible_dmc.conditions.DirectionalSequenceCondition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Serializes bounded combo direction history for network packets. */
public final class ComboInputCodec {
    /**
     * Upper bound on events per message: the writer truncates to it and the reader rejects any
     * count above it.
     */
    public static final int MAX_DIRECTION_EVENTS = 16;

    private ComboInputCodec() {}

    public static List<DirectionTracker.DirectionEvent> readDirectionEvents(FriendlyByteBuf buf) {
        int n = buf.readUnsignedByte();
        // Each event takes 9 bytes (1 direction byte plus 8 tick bytes), so a count of 16 needs at
        // least 144 readable bytes; a larger count or a shorter buffer throws before any event is
        // read.
        if (n > MAX_DIRECTION_EVENTS || buf.readableBytes() < n * 9) {
            throw new IllegalArgumentException("Invalid combo direction event count: " + n);
        }
        DirectionalSequenceCondition.Direction[] directions =
                DirectionalSequenceCondition.Direction.values();
        List<DirectionTracker.DirectionEvent> result = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int directionIndex = buf.readUnsignedByte();
            long tick = buf.readLong();
            // An ordinal past the end of the enum or a negative tick aborts the whole read rather
            // than skipping the one event.
            if (directionIndex >= directions.length || tick < 0L) {
                throw new IllegalArgumentException("Invalid combo direction event");
            }
            result.add(new DirectionTracker.DirectionEvent(directions[directionIndex], tick));
        }
        // The returned list is unmodifiable, so callers cannot append to decoded history.
        return List.copyOf(result);
    }

    public static void writeDirectionEvents(
            FriendlyByteBuf buf,
            List<DirectionTracker.DirectionEvent> events) {
        // Only the first MAX_DIRECTION_EVENTS entries in list order are sent; a list of 20 writes
        // a count of 16 and silently drops the last 4.
        int n = Math.min(events.size(), MAX_DIRECTION_EVENTS);
        buf.writeByte(n);
        for (int i = 0; i < n; i++) {
            DirectionTracker.DirectionEvent event = events.get(i);
            // The wire value is the enum ordinal, so reordering Direction changes what every sent
            // byte means on both sides.
            buf.writeByte(event.direction().ordinal());
            buf.writeLong(event.tick());
        }
    }
}
