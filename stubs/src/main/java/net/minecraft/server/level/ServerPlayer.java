// Stand-in for Minecraft's ServerPlayer: a connected player on the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

import standin.HostLog;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** connection. */
    public ServerGamePacketListenerImpl f_8906_;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    /** serverLevel. */
    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    /** getServer. */
    public MinecraftServer m_20194_() {
        return server;
    }

    /** sendSystemMessage. */
    public void m_213846_(Component message) {
        HostLog.line("system -> " + m_36316_().getName(), String.valueOf(message));
    }

    /** setGameMode. */
    public boolean m_143403_(GameType type) {
        if (type == gameType) {
            return false;
        }
        gameType = type;
        HostLog.line("gamemode", m_36316_().getName() + " is now " + type.name().toLowerCase(java.util.Locale.ROOT));
        return true;
    }

    public GameType gameType() {
        return gameType;
    }

    @Override
    public boolean m_5833_() {
        return gameType == GameType.SPECTATOR;
    }

    /** isCreative. */
    public boolean m_7500_() {
        return gameType == GameType.CREATIVE;
    }
}
