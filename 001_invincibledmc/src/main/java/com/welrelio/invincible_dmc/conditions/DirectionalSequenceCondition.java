/*
 * Recognises two-step movement motions, such as back then forward, in a press's direction events.
 * mask folds every Sequence that matches at the capture tick into a bit set. check accepts a
 * condition when its Sequence's bit is set, or failing that, when matching the events again
 * succeeds.
 */
package com.welrelio.invincible_dmc.conditions;

import com.welrelio.invincible_dmc.client.input.DirectionTracker;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;

import yesman.epicfight.data.conditions.Condition;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Passes for an attack press made right after a directional motion such as back-then-forward.
 * A sequence belongs to a press, so it is tested with check() against the press's direction mask
 * and events.
 */
public class DirectionalSequenceCondition implements Condition<ServerPlayerPatch> {
    /** Movement directions; the bit is the input slot that carries the key (0..3). */
    public enum Direction {
        /**
         * The ordinals double as input bits and as the values DirectionCondition stores, so
         * reordering these constants changes both.
         */
        FORWARD, BACKWARD, LEFT, RIGHT;

        public int getBit() {
            return ordinal();
        }
    }

    /**
     * Steps run oldest first. The ordinal is both the stored value and the bit in mask, so the
     * order of these constants matters.
     */
    public enum Sequence {
        BACK_FORWARD(Direction.BACKWARD, Direction.FORWARD),
        FORWARD_BACK(Direction.FORWARD, Direction.BACKWARD),
        FORWARD_FORWARD(Direction.FORWARD, Direction.FORWARD);

        private final Direction[] steps;

        Sequence(Direction... steps) {
            this.steps = steps;
        }

        /** The last direction presses, all within WINDOW_TICKS before the capture, spell the steps. */
        public boolean matches(List<DirectionTracker.DirectionEvent> events, long captureTick) {
            // Keeps events no later than the capture and at most WINDOW_TICKS older. With a
            // capture at 100 and events at 88 BACKWARD, 92 BACKWARD and 97 FORWARD, only 92 and 97
            // are left; they end in BACKWARD, FORWARD and so match BACK_FORWARD.
            List<DirectionTracker.DirectionEvent> recent = events.stream()
                    .filter(event -> event.tick() <= captureTick && captureTick - event.tick() <= WINDOW_TICKS).toList();
            if (recent.size() < this.steps.length) return false;
            for (int i = 0; i < this.steps.length; i++) {
                // Only the newest steps.length events count, taken by list position, so the events
                // must be in time order.
                if (recent.get(recent.size() - this.steps.length + i).direction() != this.steps[i]) return false;
            }
            return true;
        }
    }

    public static final int WINDOW_TICKS = 10;

    private Sequence sequence = Sequence.BACK_FORWARD;

    public Condition<ServerPlayerPatch> read(CompoundTag compoundTag) {
        if (compoundTag.m_128441_("sequence")) {
            // floorMod wraps any stored number into range instead of rejecting it: -1 reads as
            // FORWARD_FORWARD and 4 as FORWARD_BACK. A missing key keeps BACK_FORWARD.
            this.sequence = Sequence.values()[Math.floorMod(compoundTag.m_128451_("sequence"), Sequence.values().length)];
        }
        return this;
    }

    public CompoundTag serializePredicate() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("sequence", this.sequence.ordinal());
        return tag;
    }

    /** Without a press there is no sequence to test. */
    @Override
    public boolean predicate(ServerPlayerPatch patch) {
        return false;
    }

    /** One bit per Sequence the press's direction events spell at its capture tick. */
    public static int mask(List<DirectionTracker.DirectionEvent> events, long captureTick) {
        // No two sequences share the same pair of steps, so at most one bit is set: BACK_FORWARD
        // gives 1 and FORWARD_FORWARD gives 4.
        int mask = 0;
        for (Sequence sequence : Sequence.values()) {
            if (sequence.matches(events, captureTick)) mask |= 1 << sequence.ordinal();
        }
        return mask;
    }

    public static boolean check(DirectionalSequenceCondition condition, int mask, List<DirectionTracker.DirectionEvent> events,
                                long captureTick) {
        // A mask of 0 does not rule a match out, because the events are matched again as a
        // fallback.
        return (mask & (1 << condition.sequence.ordinal())) != 0 || condition.sequence.matches(events, captureTick);
    }

    public List<ParameterEditor> getAcceptingParameters(Screen screen) {
        return null;
    }
}
