// Stand-in for Minecraft's ServerLevel: a dimension on the server, with its players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage;
    private boolean raining;
    private boolean thundering;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, seed);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.runDirectory(),
                dimension == f_46429_ ? "world/DIM-1/data" : dimension == f_46430_ ? "world/DIM1/data" : "world/data");
    }

    /** getServer. */
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getDataStorage: the level's saved data, under world/data (world/DIM-1/data, world/DIM1/data for nether and end). */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    @Override
    public long m_46467_() {
        return server.gameTime();
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return players;
    }

    /** isRaining. */
    public boolean m_46471_() {
        return raining;
    }

    /** isThundering. */
    public boolean m_46470_() {
        return thundering;
    }

    public void setWeather(boolean rain, boolean thunder) {
        raining = rain;
        thundering = thunder;
        standin.HostLog.line("weather", rain ? thunder ? "thunder" : "rain" : "clear");
    }

    /** tick: the players move and fall. */
    public void m_8793_() {
        for (ServerPlayer player : List.copyOf(players)) {
            player.m_8119_();
        }
    }
}
