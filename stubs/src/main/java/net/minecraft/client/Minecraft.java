// Stand-in for Minecraft's Minecraft: the local game client of the host, run on the host's thread.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraftforge.network.NetworkRegistry;

public class Minecraft {
    private static Minecraft instance;
    private final Thread thread = Thread.currentThread();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private ClientPacketListener connection;

    public Minecraft() {
        instance = this;
    }

    /** getInstance. */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** isSameThread. */
    public boolean m_18695_() {
        return Thread.currentThread() == thread;
    }

    /** execute: at once on the client thread, else at the next client tick. */
    public void execute(Runnable task) {
        if (m_18695_()) {
            task.run();
        } else {
            synchronized (tasks) {
                tasks.add(task);
            }
        }
    }

    /** getConnection: null while not in a world. */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    public void connect(Connection link) {
        connection = new ClientPacketListener(link);
    }

    public void disconnect() {
        connection = null;
    }

    /** One client tick: queued tasks, then the packets that arrived. */
    public void tick() {
        synchronized (tasks) {
            while (!tasks.isEmpty()) {
                tasks.poll().run();
            }
        }
        if (connection != null) {
            Connection link = connection.m_104910_();
            for (Connection.Payload payload : link.receive()) {
                NetworkRegistry.receive(payload, link.receiver(), true);
            }
        }
    }
}
