/* Stand-in for Forge's SimpleChannel: packets are encoded to bytes, carried over the stand-in Connection, decoded and handled on the other side's next tick. */
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final List<Object> handled = new CopyOnWriteArrayList<>();
    private final List<Delivery> delivered = new CopyOnWriteArrayList<>();

    /** A message decoded and handled on the client of a player (the host's view of the link). */
    public record Delivery(ServerPlayer player, Object message) {
    }

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        // Drops the version and both predicates, so no version check ever happens here, unlike
        // Forge's channel negotiation.
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        if (byIndex.containsKey(index) || byType.containsKey(type)) {
            throw new IllegalArgumentException("Message " + type.getName() + " or index " + index + " already registered on " + name);
        }
        Message<M> message = new Message<>(index, type, encoder, decoder, handler, direction);
        byType.put(type, message);
        byIndex.put(index, message);
    }

    /** Every message handled so far, on either side, in order (the host's view of the traffic; callers may clear it). */
    public List<Object> handled() {
        return handled;
    }

    /** The other side speaks this channel when the link is up: both ends run this same mod. */
    public boolean isRemotePresent(Connection connection) {
        // Ignores which channels the remote side declared, unlike Forge, which checks that this
        // channel's name is among them.
        return connection != null && connection.m_129536_();
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            Connection connection = player.f_8906_ == null ? null : player.f_8906_.f_9742_;
            if (connection != null) {
                byte[] bytes = encode(message, NetworkDirection.PLAY_TO_CLIENT);
                connection.sendToRemote(() -> delivered.add(new Delivery(player, handle(bytes, null))));
            }
        }
    }

    public <M> void sendToServer(M message) {
        var listener = Minecraft.m_91087_().m_91403_();
        if (listener == null) {
            return;
        }
        byte[] bytes = encode(message, NetworkDirection.PLAY_TO_SERVER);
        ServerPlayer sender = listener.serverPlayer();
        listener.m_104910_().sendToRemote(() -> handle(bytes, sender));
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M message, NetworkDirection direction) {
        Message<M> registered = (Message<M>) byType.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        if (registered.direction.isPresent() && registered.direction.get() != direction) {
            throw new IllegalStateException("Message " + message.getClass().getSimpleName() + " may not be sent " + direction);
        }
        ByteBuf raw = Unpooled.buffer();
        FriendlyByteBuf buffer = new FriendlyByteBuf(raw);
        buffer.writeByte(registered.index);
        registered.encoder.accept(message, buffer);
        byte[] bytes = new byte[raw.readableBytes()];
        raw.readBytes(bytes);
        return bytes;
    }

    /** Every message the players' clients have handled, in order. */
    public List<Delivery> delivered() {
        return delivered;
    }

    @SuppressWarnings("unchecked")
    private <M> M handle(byte[] bytes, ServerPlayer sender) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        Message<M> registered = (Message<M>) byIndex.get((int) buffer.readUnsignedByte());
        M message = registered.decoder.apply(buffer);
        handled.add(message);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        registered.handler.accept(message, () -> context);
        context.runQueuedWork();
        return message;
    }
}
