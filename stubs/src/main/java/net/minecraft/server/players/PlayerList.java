// Stand-in for Minecraft's PlayerList: the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import standin.HostLog;

public class PlayerList {
    /** server. */
    private final MinecraftServer f_11195_;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.f_11195_ = server;
    }

    /** getPlayers. */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getPlayer(UUID). */
    public ServerPlayer m_11259_(UUID id) {
        return players.stream().filter(player -> player.m_20148_().equals(id)).findFirst().orElse(null);
    }

    /** getPlayerByName. */
    public ServerPlayer m_11255_(String name) {
        return players.stream().filter(player -> player.m_36316_().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** respawn: a dead player comes back at the world spawn with full health; Forge's PlayerRespawnEvent follows. */
    public ServerPlayer m_11236_(ServerPlayer player, boolean keepAllPlayerData) {
        ServerLevel overworld = player.m_20194_().m_129783_();
        BlockPos spawn = overworld.m_220360_();
        // The same player object is revived and returned, and keepAllPlayerData and any bed spawn
        // are ignored; Minecraft builds a new ServerPlayer and uses the player's own respawn
        // position when set.
        player.revive();
        if (player.m_284548_() != overworld) {
            player.m_8999_(overworld, spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
        } else {
            player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
        }
        HostLog.line("respawn", player.m_36316_().getName() + " at " + player.m_20182_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        return player;
    }

    /** broadcastSystemMessage: to every player, in chat or on the action bar. */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer player : List.copyOf(players)) {
            player.m_240418_(message, overlay);
        }
    }
}
