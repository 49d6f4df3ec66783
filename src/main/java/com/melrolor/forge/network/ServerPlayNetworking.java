/*
 * The server side of the shared play channel. initialize or register builds the channel once. send
 * wraps a buffer's readable bytes in an envelope, addressed to one logical channel, and delivers
 * it only to the given player, and only when canSend passes.
 */
package com.melrolor.forge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Sends payloads to clients over the shared Forge play channel. canSend answers only for a
 * player with a play connection.
 */
public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    public static void initialize() {
        // Calling it again has no further effect, because ForgeNetworkChannel builds its channel
        // only once.
        ForgeNetworkChannel.initialize();
    }

    // Same as initialize().
    public static void register() {
        initialize();
    }

    public static boolean canSend(ServerPlayer player, ResourceLocation logicalChannel) {
        // Returns false for a null player or channel, or when player.f_8906_ is null. Otherwise it
        // asks whether the remote side has the shared channel, which is the same for every logical
        // channel.
        return player != null
            && logicalChannel != null
            && player.f_8906_ != null
            && ForgeNetworkChannel.channel().isRemotePresent(player.f_8906_.f_9742_);
    }

    public static void send(ServerPlayer player, ResourceLocation logicalChannel, FriendlyByteBuf payload) {
        // When canSend fails, the payload is dropped without any error.
        if (!canSend(player, logicalChannel)) {
            return;
        }

        // This throws IllegalArgumentException for payloads over 1,048,576 bytes. The caller still
        // owns the payload buffer, since it is neither released nor read forward here.
        ForgeNetworkChannel.ClientboundEnvelope message = ForgeNetworkChannel.envelope(logicalChannel, payload);
        ForgeNetworkChannel.channel().send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
