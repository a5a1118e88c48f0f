/*
 * Tests CrazyComboFinishInputBuffer. From a batch of AttackPressSnapshot presses, it keeps the
 * newest one that fits a finish node's directional route, holds it for a window of ticks, and
 * counts each press only once until reset. The static matchesDirectionalRoute decides whether a
 * press fits, using the node's own directional conditions or those of its condition nodes.
 */
package com.welrelio.invincible_dmc.api.skill.crazycombo;

import static com.welrelio.invincible_dmc.conditions.DirectionalSequenceCondition.Direction.BACKWARD;
import static com.welrelio.invincible_dmc.conditions.DirectionalSequenceCondition.Direction.FORWARD;
import static org.junit.jupiter.api.Assertions.*;

import com.welrelio.invincible_dmc.api.events.Side;
import com.welrelio.invincible_dmc.api.skill.ComboNode;
import com.welrelio.invincible_dmc.client.input.DirectionTracker.DirectionEvent;
import com.welrelio.invincible_dmc.conditions.DirectionCondition;
import com.welrelio.invincible_dmc.conditions.DirectionalSequenceCondition;

import java.util.List;

import org.junit.jupiter.api.Test;

class CrazyComboFinishInputBufferTest {
    @Test
    void keepsTheNewestPressMatchingTheFinishRoute() {
        // The finish's route asks for forward through one of its condition nodes.
        ComboNode finish = new ComboNode(1, null)
                .addConditionNode(new ComboNode(2, null).addCondition(Side.SERVER, new DirectionCondition(FORWARD)));
        AttackPressSnapshot back = new AttackPressSnapshot(1, 100, 0b10, 0, List.of());
        AttackPressSnapshot forward = new AttackPressSnapshot(2, 101, 0b01, 0, List.of());
        CrazyComboFinishInputBuffer buffer = new CrazyComboFinishInputBuffer();
        // capture takes the presses, the finish node, the current tick and the window length; only
        // the forward snapshot fits the route, so it returns 1 and holds that press as pending.
        assertEquals(1, buffer.capture(List.of(back, forward), finish, 102, 3));
        assertSame(forward, buffer.pending());
        assertEquals(0, buffer.capture(List.of(forward), finish, 102, 3), "each press counts once");
        // Captured at tick 102 with a window of 3, the press is dropped by tick 105.
        buffer.capture(List.of(), finish, 105, 3);
        assertNull(buffer.pending(), "expired three ticks after its capture");
        // This new matching press was made at tick 100, ten ticks before 110 and so well outside
        // the window of 3, and it is not taken.
        assertEquals(0, buffer.capture(List.of(new AttackPressSnapshot(3, 100, 0b01, 0, List.of())), finish, 110, 3));
        buffer.reset();
        // reset forgets which presses were already counted, so the same forward press is captured
        // again.
        assertEquals(1, buffer.capture(List.of(forward), finish, 102, 3));

        ComboNode sequenceFinish = new ComboNode(3, null).addCondition(Side.SERVER, new DirectionalSequenceCondition());
        List<DirectionEvent> backForward = List.of(new DirectionEvent(BACKWARD, 8), new DirectionEvent(FORWARD, 9));
        // A sequence condition built without arguments matches backward-then-forward direction
        // events, and also a snapshot with no events but a nonzero fourth field;
        // forward-then-backward events do not match.
        assertTrue(CrazyComboFinishInputBuffer.matchesDirectionalRoute(sequenceFinish, new AttackPressSnapshot(4, 10, 0, 0, backForward)));
        assertTrue(CrazyComboFinishInputBuffer.matchesDirectionalRoute(sequenceFinish, new AttackPressSnapshot(5, 10, 0, 0b001, List.of())));
        assertFalse(CrazyComboFinishInputBuffer.matchesDirectionalRoute(sequenceFinish,
                new AttackPressSnapshot(6, 10, 0, 0, List.of(backForward.get(1), new DirectionEvent(BACKWARD, 10)))));
        // A node with no directional condition anywhere matches no press, not even the forward
        // one.
        assertFalse(CrazyComboFinishInputBuffer.matchesDirectionalRoute(new ComboNode(7, null), forward), "no directional route");
    }
}
