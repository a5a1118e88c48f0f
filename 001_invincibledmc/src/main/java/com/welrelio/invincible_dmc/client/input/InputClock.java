/*
 * Hands out session-wide sequence numbers from one atomic counter; the first call returns 1, so 0
 * never names a press.
 */
package com.welrelio.invincible_dmc.client.input;

import java.util.concurrent.atomic.AtomicLong;

/** Numbers key presses and combo requests: positive and strictly rising for the whole session. */
public final class InputClock {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private InputClock() {}

    public static long nextSequence() {
        return SEQUENCE.incrementAndGet();
    }
}
