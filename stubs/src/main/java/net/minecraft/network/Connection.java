// Stand-in for Minecraft's Connection: carries custom payloads from the server to one client.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class Connection {
    private final String receiver;
    private final Set<ResourceLocation> remoteChannels = ConcurrentHashMap.newKeySet();
    private final Deque<Payload> inbound = new ArrayDeque<>();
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

    /** What arrived at the client since the last call. */
    public List<Payload> receive() {
        synchronized (inbound) {
            List<Payload> arrived = new ArrayList<>(inbound);
            inbound.clear();
            return arrived;
        }
    }

    public record Payload(ResourceLocation channel, byte[] bytes) {
    }
}
