// Stand-in for Minecraft's Connection: carries custom payloads and game packets from the server to one client.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public class Connection {
    private final String receiver;
    private final Set<ResourceLocation> remoteChannels = ConcurrentHashMap.newKeySet();
    private final Deque<Payload> inbound = new ArrayDeque<>();
    private final Deque<Packet> packets = new ArrayDeque<>();
    private boolean connected = true;

    public Connection(String receiver) {
        this.receiver = receiver;
    }

    /** The player whose client is on the other end. */
    public String receiver() {
        return receiver;
    }

    /** The mod channels the two sides agreed on when the player logged in. */
    public Set<ResourceLocation> remoteChannels() {
        return remoteChannels;
    }

    /** isConnected. */
    public boolean m_129536_() {
        return connected;
    }

    public void disconnect() {
        connected = false;
        synchronized (inbound) {
            inbound.clear();
            packets.clear();
        }
    }

    /** send: a game packet the client handles at its next tick. */
    public void m_129512_(Packet packet) {
        if (connected) {
            synchronized (inbound) {
                packets.add(packet);
            }
        }
    }

    /** The game packets that arrived at the client since the last call. */
    public List<Packet> receivePackets() {
        synchronized (inbound) {
            List<Packet> arrived = new ArrayList<>(packets);
            packets.clear();
            return arrived;
        }
    }

    /** Sends bytes on a channel; the client reads them at its next tick. */
    public void sendPayload(ResourceLocation channel, byte[] bytes) {
        if (connected) {
            synchronized (inbound) {
                inbound.add(new Payload(channel, bytes));
            }
        }
    }

    /** The player was moved into another level: as the respawn packet does, it comes between the payloads sent before and after. */
    public void levelChanged() {
        synchronized (inbound) {
            inbound.add(Payload.LEVEL_CHANGED);
        }
    }

    /** What arrived at the client since the last call. */
    public List<Payload> receive() {
        synchronized (inbound) {
            List<Payload> arrived = new ArrayList<>(inbound);
            inbound.clear();
            return arrived;
        }
    }

    public record Payload(ResourceLocation channel, byte[] bytes) {
        /** Not a payload: where the client changes its level. */
        public static final Payload LEVEL_CHANGED = new Payload(null, new byte[0]);
    }
}
