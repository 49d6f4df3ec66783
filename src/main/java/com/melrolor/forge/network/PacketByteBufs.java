/*
 * Creates empty, growable FriendlyByteBuf instances on unpooled heap memory, used for building
 * payloads.
 */
package com.melrolor.forge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;

public final class PacketByteBufs {
    private PacketByteBufs() {
    }

    public static FriendlyByteBuf create() {
        return new FriendlyByteBuf(Unpooled.buffer());
    }
}
