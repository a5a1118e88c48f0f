/*
 * Tests the combo pipeline. ComboCommand must survive an encode and decode round trip and reject
 * bad fields. ComboClientQueue holds input until a snapshot arrives, sends one command at a time,
 * retries stale ones and caps its size. ComboAuthority tracks epochs, request ids and one-shot
 * flags on the server side.
 */
package com.welrelio.invincible_dmc.combo;

import static com.welrelio.invincible_dmc.combo.ComboAuthority.Result.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welrelio.invincible_dmc.client.input.DirectionTracker.DirectionEvent;
import com.welrelio.invincible_dmc.conditions.DirectionalSequenceCondition.Direction;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class ComboRulesTest {
    /**
     * Fixes every field except kind, request id, session, direction events, capture tick and
     * buffer ticks, so each test varies only those.
     */
    static ComboCommand command(ComboCommand.Kind kind, long requestId, long session, List<DirectionEvent> events, long capture, int buffer) {
        return new ComboCommand(kind, requestId, 0, 0, -1, 0, 0, session, 0, 1, 2, 250, false, 1, events, capture, buffer);
    }

    @Test
    void commandsValidateAndSurviveTheWire() {
        List<DirectionEvent> events = List.of(new DirectionEvent(Direction.BACKWARD, 3), new DirectionEvent(Direction.FORWARD, 5));
        ComboCommand sent = command(ComboCommand.Kind.CC_HOLD, 7, 4, events, 6, 40);
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        sent.encode(buffer);
        // Equality after decoding shows that every field, the events included, survived the round
        // trip.
        assertEquals(sent, ComboCommand.decode(buffer));
        // Buffer ticks of 40 are accepted above but 41 is rejected.
        assertThrows(IllegalArgumentException.class, () -> command(ComboCommand.Kind.NORMAL, 1, 0, List.of(), 0, 41));
        // The events at ticks 3 and 5 come after a capture tick of 4, so the command is rejected.
        assertThrows(IllegalArgumentException.class, () -> command(ComboCommand.Kind.NORMAL, 1, 0, events, 4, 1));
        // A packet claiming 17 direction events fails while decoding.
        FriendlyByteBuf bad = new FriendlyByteBuf(Unpooled.buffer());
        command(ComboCommand.Kind.NORMAL, 1, 0, List.of(), 0, 1).encode(bad);
        byte[] bytes = new byte[bad.readableBytes()];
        bad.readBytes(bytes);
        // For an empty event list, the event count sits 13 bytes before the end of the encoding.
        bytes[bytes.length - 13] = 17;
        assertThrows(IllegalArgumentException.class, () -> ComboCommand.decode(new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes))));
    }

    @Test
    void clientQueueSendsOneCommandAtATimeInSnapshotOrder() {
        ComboClientQueue queue = new ComboClientQueue();
        queue.offer(command(ComboCommand.Kind.NORMAL, 0, 0, List.of(), 1, 10), 100, 2);
        assertNull(queue.next(1, 0, 0, 10), "nothing goes out before the first snapshot");
        // The arguments are epoch, revision, sequence, source logic id, request id, result and
        // buffer ticks, and the sent command copies epoch 2, revision 5, logic id 3 and buffer 10.
        assertTrue(queue.accept(2, 5, 1, 3, 0, STATE, 10));
        assertFalse(queue.accept(1, 9, 9, 3, 0, STATE, 10), "older epoch");
        assertFalse(queue.accept(2, 9, 1, 3, 0, STATE, 10), "same sequence");
        ComboCommand sent = queue.next(1, 0, 0, 10);
        assertEquals(List.of(2L, 5L, 3, 10), List.of(sent.epoch(), sent.revision(), sent.sourceLogicId(), sent.bufferTicks()));
        queue.offer(command(ComboCommand.Kind.NORMAL, 0, 0, List.of(), 2, 10), 100, 2);
        // The first command is still waiting for an answer, so the second one stays queued.
        assertNull(queue.next(2, 0, 0, 11), "one command in flight");
        // The command went out at tick 1, so a retry falls due 15 ticks later and a timeout after
        // 90.
        assertTrue(queue.window().retryDue(16) && queue.window().timedOut(91));
        // A STALE normal command goes back in front of the queue, at most twice.
        for (int retry = 0; retry < 3; retry++) {
            assertTrue(queue.accept(2, 6, 2 + retry, 3, sent.requestId(), STALE, 12));
            sent = queue.next(10 + retry, 0, 0, 12);
            // The first two retries resend capture 1; on the third the command is dropped and
            // capture 2 goes out.
            assertEquals(retry < 2 ? 1 : 2, sent.captureTick());
        }
        // The capacity drops the oldest; a follow-up replaces queued normal input.
        for (int capture = 3; capture < 6; capture++) {
            queue.offer(command(ComboCommand.Kind.NORMAL, 0, 0, List.of(), capture, 10), 100, 2);
        }
        // Capacity 2 keeps only the two newest of the three queued commands.
        assertEquals(2, queue.queuedCount());
        // A CC_TAP follow-up replaces the queued normal input, leaving one command.
        queue.offer(command(ComboCommand.Kind.CC_TAP, 0, 8, List.of(), 6, 40), 100, 8);
        assertEquals(1, queue.queuedCount());
        // reset empties the queue and returns a CANCEL command to send.
        assertEquals(ComboCommand.Kind.CANCEL, queue.reset().kind());
        assertEquals(0, queue.queuedCount());
    }

    @Test
    void authorityKeepsEpochsRequestIdsAndExecutions() {
        ComboAuthority authority = new ComboAuthority();
        ComboAuthority other = new ComboAuthority();
        // Each authority starts with its own epoch, so snapshots from different instances never
        // match.
        assertNotEquals(authority.epoch(), other.epoch());
        authority.observe("a", 1);
        long revision = authority.revision();
        authority.buffer(command(ComboCommand.Kind.NORMAL, 5, 0, List.of(), 0, 1), 20);
        // Rejecting request 3 leaves the last request id at 5.
        authority.reject(3, REJECTED);
        assertEquals(5, authority.lastRequestId());
        authority.recordExecution();
        authority.observe("a", 1);
        // An execution raises the revision by one, even when the observed state is the same.
        assertEquals(revision + 1, authority.revision());
        // Execution effects can be taken once; the second call returns false.
        assertTrue(authority.takeExecutionEffects());
        assertFalse(authority.takeExecutionEffects());
        authority.consumeDirection(true);
        authority.consumeDirection(false);
        // Two consumptions collapse into a single flag that clears once it is taken.
        assertTrue(authority.takeDirectionConsumption());
        assertFalse(authority.takeDirectionConsumption());
        long epoch = authority.epoch();
        // Observing a new state raises the epoch and clears the pending command, the request id
        // and the result.
        authority.observe("b", 1);
        assertTrue(authority.epoch() > epoch);
        assertNull(authority.pending());
        assertEquals(0, authority.lastRequestId());
        assertEquals(STATE, authority.lastResult());
    }
}
