/*
 * Sends one stage of a portal cut effect from server to client: the target entity id, the caster's
 * UUID, a stage byte, a procedural flag, a world-space center and a yaw. encode and decode must
 * keep the same field order. handle drops malformed packets and queues the rest for
 * PortalAnimationEffects.accept on the client.
 */
package com.welrelio.invincible_dmc.network.server;

import com.welrelio.invincible_dmc.client.particles.portal.PortalAnimationEffects;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2CPortalCutPacket(
        int entityId,
        UUID casterId,
        byte stage,
        boolean procedural,
        Vec3 center,
        float yaw
) {
    /**
     * These are the only valid stage bytes; handle accepts FIRST through END inclusive, so any new
     * stage above END is dropped unless END moves with it.
     */
    public static final byte FIRST = 0;
    public static final byte SECOND = 1;
    public static final byte END = 2;

    public static void encode(S2CPortalCutPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        buf.m_130077_(packet.casterId);
        buf.writeByte(packet.stage);
        buf.writeBoolean(packet.procedural);
        buf.writeDouble(packet.center.f_82479_);
        buf.writeDouble(packet.center.f_82480_);
        buf.writeDouble(packet.center.f_82481_);
        buf.writeFloat(packet.yaw);
    }

    /**
     * Arguments are evaluated left to right, which keeps these reads aligned with encode's writes.
     */
    public static S2CPortalCutPacket decode(FriendlyByteBuf buf) {
        return new S2CPortalCutPacket(
                buf.readInt(),
                buf.m_130259_(),
                buf.readByte(),
                buf.readBoolean(),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readFloat()
        );
    }

    public static void handle(S2CPortalCutPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // A stage of 3 or -1, or a NaN or infinite yaw or center component, skips the effect, but
        // the packet is still marked handled below.
        if (packet.stage >= FIRST && packet.stage <= END
                && Float.isFinite(packet.yaw)
                && Double.isFinite(packet.center.f_82479_)
                && Double.isFinite(packet.center.f_82480_)
                && Double.isFinite(packet.center.f_82481_)) {
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PortalAnimationEffects.accept(packet)));
        }
        ctx.setPacketHandled(true);
    }
}
