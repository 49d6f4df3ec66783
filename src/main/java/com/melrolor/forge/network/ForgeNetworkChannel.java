/*
 * Owns the one Forge SimpleChannel that carries every server-to-client payload. Each payload is
 * sent as a ClientboundEnvelope holding its logical channel name and raw bytes, with a size limit
 * checked on creation and on decode. The channel is built lazily and once. A received envelope is
 * passed to ClientPlayNetworking.dispatch on the main thread, and only on the client distribution.
 */
package com.melrolor.forge.network;

import java.util.Arrays;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * A single SimpleChannel message that wraps a payload together with its ResourceLocation
 * logical channel.
 */
final class ForgeNetworkChannel {
    /**
     * Both predicates accept only this exact string, so a peer reporting any other version fails
     * the channel check.
     */
    private static final String PROTOCOL_VERSION = "1";
    private static final int ENVELOPE_ID = 0;
    /**
     * 1 << 20 is 1,048,576 bytes, the largest payload accepted when building, constructing or
     * decoding an envelope.
     */
    private static final int MAX_PAYLOAD_BYTES = 1 << 20;
    private static final Object INITIALIZATION_LOCK = new Object();
    private static volatile SimpleChannel channel;

    private ForgeNetworkChannel() {
    }

    static void initialize() {
        // This is double-checked locking. The volatile field lets later calls skip the lock, and
        // the second check inside the lock stops two threads from each building and registering a
        // channel.
        if (channel != null) {
            return;
        }

        synchronized (INITIALIZATION_LOCK) {
            if (channel != null) {
                return;
            }

            final SimpleChannel created = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("the_world_remembers", "play_payloads"),
                () -> PROTOCOL_VERSION,
                version -> PROTOCOL_VERSION.equals(version),
                version -> PROTOCOL_VERSION.equals(version)
            );
            // The envelope is the only message, id 0, and it is registered for the play-to-client
            // direction.
            created.messageBuilder(ClientboundEnvelope.class, ENVELOPE_ID, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundEnvelope::encode)
                .decoder(ClientboundEnvelope::decode)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> ClientPlayNetworking.dispatch(message.logicalChannel(), message.payload())
                ))
                .add();
            // Publishing happens only after the message is added, so a thread that sees a non-null
            // channel sees it fully set up.
            channel = created;
        }
    }

    static SimpleChannel channel() {
        initialize();
        return channel;
    }

    static ClientboundEnvelope envelope(ResourceLocation logicalChannel, FriendlyByteBuf source) {
        if (logicalChannel == null) {
            throw new IllegalArgumentException("logicalChannel cannot be null");
        }
        if (source == null) {
            throw new IllegalArgumentException("source cannot be null");
        }

        // The readable bytes are copied with an absolute read, so the source's reader index does
        // not move. For example, 10 readable bytes starting at index 4 give a 10-byte array, and
        // the index stays at 4.
        int length = source.readableBytes();
        if (length > MAX_PAYLOAD_BYTES) {
            throw new IllegalArgumentException("Payload for " + logicalChannel + " is too large: " + length);
        }

        byte[] payload = new byte[length];
        source.getBytes(source.readerIndex(), payload);
        return new ClientboundEnvelope(logicalChannel, payload);
    }

    record ClientboundEnvelope(ResourceLocation logicalChannel, byte[] payload) {
        ClientboundEnvelope {
            if (logicalChannel == null) {
                throw new IllegalArgumentException("logicalChannel cannot be null");
            }
            if (payload == null) {
                throw new IllegalArgumentException("payload cannot be null");
            }
            if (payload.length > MAX_PAYLOAD_BYTES) {
                throw new IllegalArgumentException("Payload is too large: " + payload.length);
            }
            // This reassignment stores a private copy in the field, so later changes to the
            // caller's array do not reach the envelope.
            payload = Arrays.copyOf(payload, payload.length);
        }

        @Override
        public byte[] payload() {
            // Every call returns a fresh copy, so callers cannot change the stored bytes. Each
            // call also allocates a new array.
            return Arrays.copyOf(payload, payload.length);
        }

        private static void encode(ClientboundEnvelope message, FriendlyByteBuf target) {
            // The field order here must match decode: logical channel first, then payload.
            target.m_130085_(message.logicalChannel);
            target.m_130087_(message.payload);
        }

        private static ClientboundEnvelope decode(FriendlyByteBuf source) {
            ResourceLocation logicalChannel = source.m_130281_();
            // The same limit is passed to the array read and checked again by the constructor.
            return new ClientboundEnvelope(logicalChannel, source.m_130101_(MAX_PAYLOAD_BYTES));
        }
    }
}
