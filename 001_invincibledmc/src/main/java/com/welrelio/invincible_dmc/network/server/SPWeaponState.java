/*
 * Server-to-client snapshot of one player's weapon switching and action state, packed as seventeen
 * fields. encode and decode walk the fields in declaration order with a fixed pairing of writers
 * and readers. handle runs ClientWeaponStateHandler on the client only. createActionMirror
 * rebuilds the server's running WeaponActionSession from the action fields so the client can
 * follow it.
 */
package com.welrelio.invincible_dmc.network.server;

import com.welrelio.invincible_dmc.api.weapon.DmcWeaponType;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionSession;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionStage;
import com.welrelio.invincible_dmc.capability.weapon.WeaponActionType;
import com.welrelio.invincible_dmc.client.ClientWeaponStateHandler;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * A player's weapon state, server to client: the switch sequence, selection sequence, selected and
 * rendered weapons, the pending switch (target id -1 for none, source, facet mask, barrier session)
 * and the running action session (id 0 for none).
 */
public record SPWeaponState(
        int entityId,
        int sequence,
        int selectionSequence,
        int activeWeaponId,
        int renderedWeaponId,
        int pendingWeaponId,
        int pendingSourceWeaponId,
        int pendingFacetMask,
        long barrierSessionId,
        long actionSessionId,
        int actionStageRevision,
        int actionStep,
        int actionOwnerWeaponId,
        int actionTypeId,
        int actionSourceNodeId,
        int actionInputKey,
        int actionStageId) {

    /** Written and read in field order. */
    public static void encode(SPWeaponState packet, FriendlyByteBuf buffer) {
        // entityId uses writeInt and sequence uses m_130130_; each field's writer must match the
        // reader at the same position in decode, or every later field is read from the wrong
        // bytes.
        buffer.writeInt(packet.entityId);
        buffer.m_130130_(packet.sequence);
        buffer.m_130130_(packet.selectionSequence);
        buffer.writeInt(packet.activeWeaponId);
        buffer.writeInt(packet.renderedWeaponId);
        buffer.writeInt(packet.pendingWeaponId);
        buffer.writeInt(packet.pendingSourceWeaponId);
        buffer.m_130130_(packet.pendingFacetMask);
        // The two session ids are longs, written with m_130103_ and read with m_130258_.
        buffer.m_130103_(packet.barrierSessionId);
        buffer.m_130103_(packet.actionSessionId);
        buffer.m_130130_(packet.actionStageRevision);
        buffer.m_130130_(packet.actionStep);
        buffer.writeInt(packet.actionOwnerWeaponId);
        buffer.writeInt(packet.actionTypeId);
        buffer.writeInt(packet.actionSourceNodeId);
        buffer.writeInt(packet.actionInputKey);
        buffer.writeInt(packet.actionStageId);
    }

    public static SPWeaponState decode(FriendlyByteBuf buffer) {
        // Constructor arguments are evaluated left to right, so this call reads the buffer in
        // record order: readInt for entityId, m_130242_ for the two sequences, and so on down to
        // actionStageId.
        return new SPWeaponState(buffer.readInt(), buffer.m_130242_(), buffer.m_130242_(), buffer.readInt(),
                buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.m_130242_(), buffer.m_130258_(),
                buffer.m_130258_(), buffer.m_130242_(), buffer.m_130242_(), buffer.readInt(), buffer.readInt(),
                buffer.readInt(), buffer.readInt(), buffer.readInt());
    }

    /** The client's copy of the server's action session; null when none runs. */
    @Nullable
    public WeaponActionSession createActionMirror() {
        // A zero or negative id means no session is running, and none of the other action fields
        // is read.
        if (this.actionSessionId <= 0L) return null;
        // actionTypeId and actionStageId index each enum's values(), so both sides need the same
        // constant order; an id outside the array throws ArrayIndexOutOfBoundsException.
        WeaponActionSession mirror = new WeaponActionSession(this.actionSessionId,
                DmcWeaponType.byNetworkId(this.actionOwnerWeaponId), WeaponActionType.values()[this.actionTypeId],
                this.actionSourceNodeId, this.actionInputKey, 0, WeaponActionStage.values()[this.actionStageId]);
        // The server's step is applied after construction through advanceActionStep, so the mirror
        // reports the same step as the server's session.
        mirror.advanceActionStep(this.actionStep);
        return mirror;
    }

    public static void handle(SPWeaponState packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // DistExecutor confines the reference to the client-only ClientWeaponStateHandler to the
        // client, so a dedicated server never loads that class.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientWeaponStateHandler.handle(packet)));
        context.setPacketHandled(true);
    }
}
