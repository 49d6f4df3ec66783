// Stand-in for Forge's NetworkRegistry: mod channels are made while mods load, then the registry is locked.
// When a player logs in, the channels both sides accept are recorded on the connection.
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();
    private static volatile boolean locked;

    private NetworkRegistry() {
    }

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        if (locked) {
            throw new IllegalStateException("Cannot register channel " + name + ": network channels are locked once mods are loaded");
        }
        SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions);
        if (CHANNELS.putIfAbsent(name, channel) != null) {
            throw new IllegalArgumentException("Network channel " + name + " already registered");
        }
        return channel;
    }

    /** The host locks the registry when the mods are loaded. */
    public static void lock() {
        locked = true;
    }

    /** Login: the server and the client (both this JVM, with the same mods) agree on each channel's version. */
    public static void handshake(Connection connection) {
        for (SimpleChannel channel : CHANNELS.values()) {
            if (channel.accepts()) {
                connection.remoteChannels().add(channel.name());
            }
        }
    }

    /** A client reads one payload; only the local client runs the message's consumer. */
    public static void receive(Connection.Payload payload, String receiver, boolean local) {
        SimpleChannel channel = CHANNELS.get(payload.channel());
        if (channel != null) {
            channel.receive(payload.bytes(), receiver, local);
        }
    }
}
