/*
 * Checks DoppelgangerInputQueue ordering: events come out by scheduled tick, ties in insertion
 * order, one per pollDue call and only once due. The queue keeps a bounded number of events and
 * drops the earliest when it is full.
 */
package com.welrelio.invincible_dmc.entity.doppelganger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.welrelio.invincible_dmc.api.skill.ComboNode.ComboTypes;

import org.junit.jupiter.api.Test;

class DoppelgangerInputQueueTest {
    @Test
    void inputsComeOutByTickThenByArrivalAndAFullQueueDropsTheEarliest() {
        DoppelgangerInputQueue queue = new DoppelgangerInputQueue();
        DoppelgangerInputEvent late = new DoppelgangerInputEvent(ComboTypes.KEY_1, 10);
        DoppelgangerInputEvent early = new DoppelgangerInputEvent(ComboTypes.KEY_2, 5);
        DoppelgangerInputEvent sameTick = new DoppelgangerInputEvent(ComboTypes.KEY_3, 5);
        queue.add(late);
        queue.add(early);
        queue.add(sameTick);
        // The earliest event is scheduled for tick 5, so nothing is due at tick 4.
        assertNull(queue.pollDue(4));
        // Both tick-5 events come out before tick 10's, and early was added first, so it leads.
        assertSame(early, queue.pollDue(10));
        assertSame(sameTick, queue.pollDue(10));
        assertSame(late, queue.pollDue(10));
        assertNull(queue.pollDue(10));
        // Adds 65 events, ticks 0 to 64; the oldest, tick 0, is dropped, so the first one polled
        // is tick 1.
        for (int tick = 0; tick <= 64; tick++) {
            queue.add(new DoppelgangerInputEvent(ComboTypes.KEY_1, tick));
        }
        assertEquals(1, queue.pollDue(100).scheduledTick());
        queue.clear();
        assertNull(queue.pollDue(100));
    }
}
