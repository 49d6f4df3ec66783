// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's end of a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

import standin.HostLog;

public class ServerGamePacketListenerImpl {
    /** connection. */
    public final Connection f_9742_;
    /** player. */
    public final ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
    }

    /** send: the client gets the packet; the host logs what it says. */
    public void m_9829_(Packet packet) {
        if (f_9742_.m_129536_()) {
            HostLog.line("packet -> " + f_9742_.receiver(), String.valueOf(packet));
            f_9742_.m_129512_(packet);
        }
    }

    /** teleport: moves the player within its level, facing that way. */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        f_9743_.m_6034_(x, y, z);
        f_9743_.m_146922_(yaw);
        f_9743_.m_146926_(pitch);
        HostLog.line("tp", f_9743_.m_36316_().getName() + " to " + f_9743_.m_20182_() + " facing " + yaw + " " + pitch);
    }
}
