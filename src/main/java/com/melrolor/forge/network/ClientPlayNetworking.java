/*
 * Holds one receiver per logical channel and runs the matching one when ForgeNetworkChannel
 * delivers a decoded envelope. Receivers are added through registerGlobalReceiver. dispatch then
 * moves to the client thread, wraps the payload bytes in a FriendlyByteBuf, and calls the receiver
 * with a sender that refuses replies, since this path only carries server-to-client traffic.
 */
package com.melrolor.forge.network;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Dispatches server-to-client payloads carried by the shared Forge play channel to the handlers
 * registered for their logical channel.
 */
public final class ClientPlayNetworking {
    private static final Map<ResourceLocation, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();
    /**
     * Any receiver that tries to answer through its responseSender gets this exception.
     */
    private static final PacketSender UNSUPPORTED_RESPONSE_SENDER = (channel, payload) -> {
        throw new UnsupportedOperationException("This compatibility channel only supports server-to-client packets");
    };

    private ClientPlayNetworking() {
    }

    public static boolean registerGlobalReceiver(ResourceLocation channel, PlayChannelHandler handler) {
        Objects.requireNonNull(channel, "channel");
        Objects.requireNonNull(handler, "handler");

        // The first registration for a channel wins. A second one returns false and leaves the
        // existing handler in place.
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    static void dispatch(final ResourceLocation channel, final byte[] payload) {
        Minecraft client = Minecraft.m_91087_();
        // When this check fails, dispatch is queued again through client.execute with the same
        // channel and payload, and this call ends without touching RECEIVERS.
        if (!client.m_18695_()) {
            // Handlers run on the client thread.
            client.execute(() -> dispatch(channel, payload));
            return;
        }

        PlayChannelHandler receiver = RECEIVERS.get(channel);
        ClientPacketListener connection = client.m_91403_();
        // A payload for a channel with no receiver, or one that arrives while there is no
        // connection, is dropped without any error.
        if (receiver == null || connection == null) {
            return;
        }

        // The buffer wraps the payload array instead of copying it. A receiver must read
        // everything during receive and must not keep the buffer afterwards.
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.wrappedBuffer(payload));
        try {
            receiver.receive(client, connection, buffer, UNSUPPORTED_RESPONSE_SENDER);
        } finally {
            // Release happens in finally, so the buffer is freed even when the receiver throws.
            buffer.release();
        }
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(
            Minecraft client,
            ClientPacketListener connection,
            FriendlyByteBuf payload,
            PacketSender responseSender
        );
    }

    @FunctionalInterface
    public interface PacketSender {
        void sendPacket(ResourceLocation channel, FriendlyByteBuf payload);
    }
}
