// Stand-in for Forge's SimpleChannel: each message is encoded to bytes with its index, carried over the
// player's connection, and decoded on the client, which runs its consumer on the main thread.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import standin.HostLog;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepts;
    private final Predicate<String> serverAccepts;
    private final List<MessageBuilder<?>> messages = new ArrayList<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        this.name = name;
        this.version = version;
        this.clientAccepts = clientAccepts;
        this.serverAccepts = serverAccepts;
    }

    public ResourceLocation name() {
        return name;
    }

    /** Whether each side accepts the other's version (both run this same channel). */
    public boolean accepts() {
        return clientAccepts.test(version.get()) && serverAccepts.test(version.get());
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        // The direction is ignored, so a message may travel either way, whereas Forge does not
        // handle a message that arrives against the direction it was built with.
        return new MessageBuilder<>(type, index);
    }

    /** isRemotePresent: the client agreed on this channel when it logged in. */
    public boolean isRemotePresent(Connection connection) {
        return connection.remoteChannels().contains(name);
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // The first registered type that the message is an instance of is used, so a subclass
        // takes its parent's index and encoder, whereas Forge looks the message up by its exact
        // class.
        MessageBuilder<M> builder = (MessageBuilder<M>) messages.stream().filter(m -> m.type.isInstance(message)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unregistered message " + message.getClass()));
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.writeByte(builder.index);
        builder.encoder.accept(message, buffer);
        byte[] bytes = new byte[buffer.readableBytes()];
        buffer.getBytes(buffer.readerIndex(), bytes);
        buffer.release();
        for (Connection connection : target.connections()) {
            connection.sendPayload(name, bytes);
        }
    }

    @SuppressWarnings("unchecked")
    public void receive(byte[] bytes, String receiver, boolean local) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        int index = buffer.readByte();
        MessageBuilder<Object> builder = (MessageBuilder<Object>) messages.stream().filter(m -> m.index == index).findFirst().orElse(null);
        if (builder == null) {
            HostLog.line("packet -> " + receiver, name + " unknown message " + index + " (" + bytes.length + " bytes)");
            return;
        }
        Object message = builder.decoder.apply(buffer);
        HostLog.received(receiver, name.toString(), message, bytes.length);
        if (local && builder.consumer != null) {
            NetworkEvent.Context context = new NetworkEvent.Context();
            // The consumer runs at once on the calling thread with a new Context, whereas Forge's
            // consumerMainThread queues it on the main thread and marks the packet handled.
            builder.consumer.accept(message, () -> context);
        }
    }

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private final int index;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, int index) {
            this.type = type;
            this.index = index;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            messages.add(this);
        }
    }
}
