/*
 * Immutable record of one combo input request sent from client to server. It carries the authority
 * epoch and revision the client saw, the weapon and selection it was made for, the key press
 * details and the captured direction events. The compact constructor copies the direction list and
 * rejects negative counters, buffer lengths above 40 and direction events timed after the capture
 * tick, so decode throws IllegalArgumentException on malformed data. encode and decode must keep
 * the same field order, while writeSkillArguments writes a different layout that is passed as
 * skill-cast arguments.
 */
package com.welrelio.invincible_dmc.combo;

import com.welrelio.invincible_dmc.client.input.DirectionTracker;
import com.welrelio.invincible_dmc.network.ComboInputCodec;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public record ComboCommand(Kind kind, long requestId, long epoch, long revision, int sourceLogicId, int weaponId,
        int selectionSequence, long actionSessionId, long pressSequence, int typeOrdinal, int pressedTicks,
        long intervalMillis, boolean longPress, int directionMask, List<DirectionTracker.DirectionEvent> directions,
        long captureTick, int bufferTicks) {
    /**
     * SYNC asks only for state, CANCEL withdraws a pending request by id, and CC_TAP and CC_HOLD
     * are follow-ups to a crazy combo action, as isFollowup reports.
     */
    public enum Kind { SYNC, NORMAL, CC_TAP, CC_HOLD, CANCEL }

    public ComboCommand {
        // Copying before validation means later changes to the caller's list cannot slip past the
        // event checks; List.copyOf also throws on a null list or null elements.
        directions = List.copyOf(directions);
        // For example, captureTick 10 with an event at tick 12 is rejected, and so is bufferTicks
        // 41. sourceLogicId, weaponId and selectionSequence are not checked, which lets sync() use
        // -1.
        if (kind == null || requestId < 0 || epoch < 0 || revision < 0 || actionSessionId < 0
                || pressSequence < 0 || pressedTicks < 0 || intervalMillis < 0 || captureTick < 0
                || bufferTicks < 0 || bufferTicks > 40 || directions.size() > ComboInputCodec.MAX_DIRECTION_EVENTS
                || directions.stream().anyMatch(event -> event.tick() < 0 || event.tick() > captureTick))
            throw new IllegalArgumentException("Invalid combo command");
    }

    public boolean isFollowup() {
        return kind == Kind.CC_TAP || kind == Kind.CC_HOLD;
    }

    public ComboCommand withKind(Kind next) {
        return new ComboCommand(next, requestId, epoch, revision, sourceLogicId, weaponId, selectionSequence,
                actionSessionId, pressSequence, typeOrdinal, pressedTicks, intervalMillis, longPress,
                directionMask, directions, captureTick, bufferTicks);
    }

    /**
     * A state request carries no input: the -1 ids and zero counters all pass the constructor
     * checks.
     */
    public static ComboCommand sync() {
        return new ComboCommand(Kind.SYNC, 0, 0, 0, -1, -1, -1, 0, 0,
                0, 0, 0, false, 0, List.of(), 0, 0);
    }

    /**
     * Readers of these arguments depend on this exact order, including the constant true written
     * between captureTick and requestId.
     */
    public void writeSkillArguments(FriendlyByteBuf buffer, int sourceDataId) {
        buffer.writeInt(typeOrdinal);
        buffer.writeInt(pressedTicks);
        buffer.writeLong(intervalMillis);
        buffer.writeBoolean(longPress);
        buffer.writeInt(directionMask);
        ComboInputCodec.writeDirectionEvents(buffer, directions);
        buffer.writeLong(captureTick);
        buffer.writeBoolean(true);
        buffer.writeLong(requestId);
        buffer.writeInt(sourceLogicId);
        buffer.writeInt(sourceDataId);
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130068_(kind);
        buffer.writeLong(requestId).writeLong(epoch).writeLong(revision);
        buffer.writeInt(sourceLogicId).writeInt(weaponId).writeInt(selectionSequence);
        buffer.writeLong(actionSessionId).writeLong(pressSequence);
        buffer.writeInt(typeOrdinal).writeInt(pressedTicks).writeLong(intervalMillis);
        buffer.writeBoolean(longPress).writeInt(directionMask);
        ComboInputCodec.writeDirectionEvents(buffer, directions);
        buffer.writeLong(captureTick).writeInt(bufferTicks);
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads happen in the same order
     * encode wrote the fields.
     */
    public static ComboCommand decode(FriendlyByteBuf buffer) {
        return new ComboCommand(buffer.m_130066_(Kind.class), buffer.readLong(), buffer.readLong(), buffer.readLong(),
                buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readLong(), buffer.readLong(),
                buffer.readInt(), buffer.readInt(), buffer.readLong(), buffer.readBoolean(), buffer.readInt(),
                ComboInputCodec.readDirectionEvents(buffer), buffer.readLong(), buffer.readInt());
    }
}
