/*
 * Carries a snapshot of one player's portal travel to the client: session and player UUIDs, entity
 * and portal ids, dimension, phase, revision, elapsed count, server tick, a path of anchor, start
 * and end points with its own yaw, and an initial yaw. decode validates as it reads and throws on
 * any out-of-range value, so a rejected snapshot never reaches ClientPortalTravel.accept, which
 * handle runs on the client's main thread.
 */
package com.welrelio.invincible_dmc.network.server;

import com.welrelio.invincible_dmc.client.portal.ClientPortalTravel;
import com.welrelio.invincible_dmc.entity.portal.PortalTravelPhase;
import com.welrelio.invincible_dmc.entity.portal.PortalTravelPlacement;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2CPortalTravelState(UUID session, UUID player, int playerId, int portalId, ResourceKey<Level> dimension,
        PortalTravelPhase phase, int revision, int elapsed, long serverTick, PortalTravelPlacement.Path path,
        float initialYaw) {
    /**
     * Wire order is the record order with the path flattened into three vectors and its yaw.
     * revision and elapsed use the same paired write/read calls, and decode must consume fields in
     * exactly this sequence.
     */
    public static void encode(S2CPortalTravelState msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.session);
        buf.m_130077_(msg.player);
        buf.writeInt(msg.playerId);
        buf.writeInt(msg.portalId);
        buf.m_130085_(msg.dimension.m_135782_());
        buf.m_130068_(msg.phase);
        buf.m_130130_(msg.revision);
        buf.m_130130_(msg.elapsed);
        buf.writeLong(msg.serverTick);
        writeVec(buf, msg.path.anchor());
        writeVec(buf, msg.path.start());
        writeVec(buf, msg.path.end());
        buf.writeFloat(msg.path.yaw());
        buf.writeFloat(msg.initialYaw);
    }

    public static S2CPortalTravelState decode(FriendlyByteBuf buf) {
        UUID session = buf.m_130259_();
        UUID player = buf.m_130259_();
        int entity = buf.readInt();
        int portal = buf.readInt();
        // The dimension travels as a bare location and is rebuilt into a level key here.
        ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, buf.m_130281_());
        PortalTravelPhase phase = buf.m_130066_(PortalTravelPhase.class);
        int revision = buf.m_130242_();
        int elapsed = buf.m_130242_();
        long tick = buf.readLong();
        // readVec checks each point as it is read, so a bad position throws before the range
        // checks below run.
        Vec3 anchor = readVec(buf);
        Vec3 start = readVec(buf);
        Vec3 end = readVec(buf);
        float yaw = buf.readFloat();
        float initialYaw = buf.readFloat();
        // Accepted ranges are revision 0 to 1000 and elapsed 0 to 400, finite yaws, and m_82557_
        // values of at most 64 between start and end and between anchor and start. For example,
        // elapsed 401 throws.
        if (revision < 0 || revision > 1000 || elapsed < 0 || elapsed > 400 || !Float.isFinite(yaw)
                || !Float.isFinite(initialYaw) || start.m_82557_(end) > 64
                || anchor.m_82557_(start) > 64) throw new IllegalArgumentException("Invalid portal travel snapshot");
        return new S2CPortalTravelState(session, player, entity, portal, dimension, phase, revision, elapsed, tick,
                new PortalTravelPlacement.Path(anchor, start, end, yaw), initialYaw);
    }

    private static void writeVec(FriendlyByteBuf buf, Vec3 pos) {
        buf.writeDouble(pos.f_82479_);
        buf.writeDouble(pos.f_82480_);
        buf.writeDouble(pos.f_82481_);
    }

    private static Vec3 readVec(FriendlyByteBuf buf) {
        Vec3 pos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        // Every component must be finite, x and z within ±30,000,000, and y within ±1,000,000; a y
        // of 2,000,000 throws.
        if (!Double.isFinite(pos.f_82479_) || !Double.isFinite(pos.f_82480_) || !Double.isFinite(pos.f_82481_) || Math.abs(pos.f_82479_) > 30000000 || Math.abs(pos.f_82481_) > 30000000 || Math.abs(pos.f_82480_) > 1000000) {
            throw new IllegalArgumentException("Invalid portal travel position");
        }
        return pos;
    }

    public static void handle(S2CPortalTravelState msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPortalTravel.accept(msg)));
        context.setPacketHandled(true);
    }
}
