// Stand-in for Minecraft's ClientPacketListener: the client's end of its connection: the tab list it was sent, and
// the chat and commands it sends.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final Connection connection;
    private final Consumer<String> serverbound;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final Set<UUID> sentOnly = new HashSet<>();

    /** The client's end of that connection; its chat lines and commands go to the server through serverbound. */
    public ClientPacketListener(Connection connection, Consumer<String> serverbound) {
        this.connection = connection;
        this.serverbound = serverbound;
    }

    /** getOnlinePlayers: the tab list entries. */
    public Collection<PlayerInfo> m_105142_() {
        return playerInfoMap.values();
    }

    /** getPlayerInfo(UUID). */
    public PlayerInfo m_104949_(UUID id) {
        return playerInfoMap.get(id);
    }

    /** handlePlayerInfoUpdate: adds the entries the packet carries, or updates them. */
    public void m_214198_(ClientboundPlayerInfoUpdatePacket packet) {
        for (ClientboundPlayerInfoUpdatePacket.Entry entry : packet.entries()) {
            PlayerInfo info = playerInfoMap.computeIfAbsent(entry.profileId(), id -> new PlayerInfo(entry.profile()));
            info.m_105317_(entry.gameMode());
            info.m_105313_(entry.latency());
            sentOnly.add(entry.profileId());
        }
    }

    /** The join and leave updates of the server's players (the stand-in reads its player list): joined ones are added, gone ones removed. */
    public void syncPlayers(List<ServerPlayer> players) {
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer player : players) {
            online.add(player.m_20148_());
            sentOnly.remove(player.m_20148_());
            PlayerInfo info = playerInfoMap.computeIfAbsent(player.m_20148_(), id -> new PlayerInfo(player.m_36316_()));
            info.m_105317_(player.gameType());
            info.m_105313_(player.f_8943_);
        }
        playerInfoMap.keySet().removeIf(id -> !online.contains(id) && !sentOnly.contains(id));
    }

    /** sendChat. */
    public void m_246175_(String message) {
        serverbound.accept(message);
    }

    /** sendCommand: without its slash. */
    public void m_246623_(String command) {
        serverbound.accept("/" + command);
    }

    /** getConnection. */
    public Connection m_104910_() {
        return connection;
    }
}
