// Stand-in for Minecraft's MinecraftServer: the integrated server of the host, its levels, players and clock.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.network.NetworkRegistry;

public class MinecraftServer {
    private final Path runDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Thread thread = Thread.currentThread();
    private final Deque<Runnable> tasks = new ConcurrentLinkedDeque<>();
    private Commands commands;
    private long gameTime;
    private long dayTime;
    private int tickCount;
    private int runningTask;

    public MinecraftServer(Path runDirectory, long seed) {
        this.runDirectory = runDirectory;
        for (ResourceKey<Level> dimension : List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_)) {
            levels.put(dimension, new ServerLevel(this, dimension, seed));
        }
    }

    /** Starts the server: its commands are registered, the saved clock (level.dat), blocks and entities come back, then the start events are posted. */
    public void start() {
        CompoundTag data = read("world/level.dat").m_128469_("Data");
        gameTime = data.m_128454_("Time");
        dayTime = data.m_128454_("DayTime");
        commands = new Commands(Commands.CommandSelection.INTEGRATED, new CommandBuildContext());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_(), Commands.CommandSelection.INTEGRATED,
                new CommandBuildContext()));
        for (ServerLevel level : levels.values()) {
            level.loadEntities();
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent());
    }

    /** Stops the server: stopping event, every player leaves, each level's saved data, blocks and entities and the clock are written, stopped event. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : List.copyOf(playerList.m_11314_())) {
            remove(player);
        }
        for (ServerLevel level : levels.values()) {
            level.m_8895_().save();
            level.saveEntities();
        }
        CompoundTag data = new CompoundTag();
        data.m_128356_("Time", gameTime);
        data.m_128356_("DayTime", dayTime);
        CompoundTag root = new CompoundTag();
        root.m_128365_("Data", data);
        write("world/level.dat", root);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    /** Logs a player in over that connection (where they were, with what they had, if they played here before); the mod channels both sides have are agreed first. */
    public ServerPlayer placeNewPlayer(Connection connection, GameProfile profile, double x, double y, double z) {
        ServerLevel overworld = m_129783_();
        ServerPlayer player = new ServerPlayer(this, overworld, profile);
        player.m_6034_(x, y, z);
        CompoundTag saved = read(playerFile(player));
        if (!saved.m_128456_()) {
            player.load(saved);
        }
        NetworkRegistry.handshake(connection);
        player.f_8906_ = new ServerGamePacketListenerImpl(connection, player);
        playerList.m_11314_().add(player);
        overworld.m_6907_().add(player);
        playerList.m_240416_(Component.m_237110_("multiplayer.player.joined", player.m_7755_()).m_130940_(ChatFormatting.YELLOW), false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** A player leaves: the logout event is posted, the player's data is written (world/playerdata), then the player is gone. */
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        write(playerFile(player), player.save(new CompoundTag()));
        playerList.m_11314_().remove(player);
        player.m_284548_().m_6907_().remove(player);
        player.f_8906_.f_9742_.disconnect();
        playerList.m_240416_(Component.m_237110_("multiplayer.player.left", player.m_7755_()).m_130940_(ChatFormatting.YELLOW), false);
    }

    /** One server tick: server and level tick events around each level's tick; the clock moves on. */
    public void tickServer() {
        runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            if (level == m_129783_()) {
                gameTime++;
                // Day time always advances here, unlike Minecraft, which holds it while the
                // doDaylightCycle game rule is off.
                dayTime++;
            }
            level.m_8793_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        // The count rises only after the END event here, unlike Minecraft, which raises it before
        // the levels tick. Code reading it during a level tick sees one less than in the game.
        tickCount++;
    }

    private void runTasks() {
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
    }

    /** execute: runs at once on the server thread unless a task is running there, else after it (or at the next tick). */
    public void execute(Runnable task) {
        // While another task runs on the server thread, this queues the new task. Minecraft's
        // execute runs it at once whenever it is called on the server thread.
        if (m_18695_() && runningTask == 0) {
            task.run();
        } else {
            synchronized (tasks) {
                tasks.add(task);
            }
        }
    }

    /** tell: the task waits in the queue behind those already there, even when given on the server thread. */
    public void m_6937_(TickTask task) {
        tasks.add(task);
    }

    /**
     * A packet from a player's client (a command) handled as one of the server's tasks: those queued before it run
     * first, what it defers runs right after.
     */
    public void runTask(Runnable task) {
        if (runningTask == 0) {
            runTasks();
        }
        runningTask++;
        try {
            task.run();
        } finally {
            runningTask--;
        }
        if (runningTask == 0) {
            runTasks();
        }
    }

    /** getTickCount. */
    public int m_129921_() {
        return tickCount;
    }

    /** isSameThread. */
    public boolean m_18695_() {
        return Thread.currentThread() == thread;
    }

    /** overworld. */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getAllLevels. */
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    /** getPlayerList. */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getCommands. */
    public Commands m_129892_() {
        return commands;
    }

    public long gameTime() {
        return gameTime;
    }

    public long dayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    public Path runDirectory() {
        return runDirectory;
    }

    private static String playerFile(ServerPlayer player) {
        return "world/playerdata/" + player.m_20148_() + ".dat";
    }

    /** An NBT file under the run folder, or an empty tag when there is none. */
    private CompoundTag read(String file) {
        try {
            return Files.exists(runDirectory.resolve(file)) ? NbtIo.readCompressed(runDirectory.resolve(file)) : new CompoundTag();
        } catch (IOException failure) {
            standin.HostLog.line("host", "error loading " + file + ": " + failure);
            return new CompoundTag();
        }
    }

    private void write(String file, CompoundTag tag) {
        try {
            Files.createDirectories(runDirectory.resolve(file).getParent());
            NbtIo.writeCompressed(tag, runDirectory.resolve(file));
        } catch (IOException failure) {
            standin.HostLog.line("host", "error saving " + file + ": " + failure);
        }
    }
}
