/*
 * Immutable record of one attack press. It holds a positive sequence number, the tick it was
 * captured on, a four-bit held-direction set, a direction mask and a bounded list of timed
 * direction events. It is validated on construction and serialized with the fields in a fixed
 * order.
 */
package com.welrelio.invincible_dmc.api.skill.crazycombo;

import com.welrelio.invincible_dmc.client.input.DirectionTracker;
import com.welrelio.invincible_dmc.conditions.DirectionalSequenceCondition;
import com.welrelio.invincible_dmc.network.ComboInputCodec;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public record AttackPressSnapshot(
        long sequence,
        long captureTick,
        int heldDirections,
        int directionMask,
        List<DirectionTracker.DirectionEvent> directionEvents) {
    public AttackPressSnapshot {
        directionEvents = List.copyOf(directionEvents);
        // The mask allows one bit per Sequence constant; with four constants it would be 0b1111,
        // and any higher bit is rejected.
        int largestDirectionMask = (1 << DirectionalSequenceCondition.Sequence.values().length) - 1;
        if (sequence <= 0 || captureTick < 0
                || (heldDirections & ~0b1111) != 0
                || (directionMask & ~largestDirectionMask) != 0
                || directionEvents.size() > ComboInputCodec.MAX_DIRECTION_EVENTS) {
            throw new IllegalArgumentException("Invalid CC attack press snapshot");
        }
        // Each event must fall between tick 0 and the capture tick, so no recorded direction lies
        // after the press it belongs to.
        if (directionEvents.stream().anyMatch(event -> event.tick() < 0 || event.tick() > captureTick)) {
            throw new IllegalArgumentException("Invalid CC attack press snapshot");
        }
    }

    /**
     * Bits 0 to 3 are the only ones the constructor lets heldDirections carry.
     */
    public boolean isDirectionDown(int bit) {
        return (heldDirections & (1 << bit)) != 0;
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.m_130103_(sequence);
        buffer.m_130103_(captureTick);
        buffer.writeByte(heldDirections);
        buffer.m_130130_(directionMask);
        ComboInputCodec.writeDirectionEvents(buffer, directionEvents);
    }

    /**
     * Fields are read in the same order write emits them, and the constructor validates them
     * again, so malformed data throws IllegalArgumentException.
     */
    public static AttackPressSnapshot read(FriendlyByteBuf buffer) {
        return new AttackPressSnapshot(buffer.m_130258_(), buffer.m_130258_(), buffer.readUnsignedByte(),
                buffer.m_130242_(), ComboInputCodec.readDirectionEvents(buffer));
    }
}
