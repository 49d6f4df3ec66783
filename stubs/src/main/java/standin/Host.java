// The stand-in of launching Minecraft with the mods installed: one JVM with an integrated server and the
// local client. The mods are loaded through their mods.toml and @Mod classes (see ModLoader); the host names
// none of their classes. The console reads lines as the local player's chat box, plus host commands.
package standin;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.network.NetworkRegistry;

public final class Host {
    public static final String LOCAL_PLAYER = "Dev";
    private static boolean modsLoaded;

    private final MinecraftServer server;
    private final Minecraft client = new Minecraft();
    private final ServerPlayer localPlayer;
    private final Map<String, Connection> remoteClients = new LinkedHashMap<>();
    private final Set<Key> heldKeys = EnumSet.noneOf(Key.class);
    private BlockPos mining;
    private int miningTicks;

    private enum Key {
        FORWARD, BACK, LEFT, RIGHT, ATTACK, USE
    }

    private Host(Path runDirectory, long seed) {
        server = new MinecraftServer(runDirectory, seed);
        server.start();
        Connection connection = new Connection(LOCAL_PLAYER);
        localPlayer = server.placeNewPlayer(connection, profile(LOCAL_PLAYER), 0.5, Level.GRASS_Y + 1, 0.5);
        client.connect(connection);
    }

    /** Loads the mods (once per JVM), starts a new world in that folder and lets the local player in. */
    public static synchronized Host start(Path runDirectory, long seed) throws Exception {
        if (!modsLoaded) {
            Class.forName(Blocks.class.getName());
            Class.forName(Items.class.getName());
            Class.forName(EntityType.class.getName());
            ModLoader.loadMods();
            modsLoaded = true;
        }
        return new Host(runDirectory, seed);
    }

    public static void main(String[] args) throws Exception {
        Host host = start(Path.of(args.length > 0 ? args[0] : "run"), 0L);
        HostLog.line("host", "world ready; " + LOCAL_PLAYER + " joined. Type /commands, chat, or: tick N, join NAME, leave NAME, as NAME LINE, key KEY");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            try {
                host.console(line);
            } catch (RuntimeException failure) {
                HostLog.line("host", "error: " + failure);
            }
        }
        host.stop();
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer localPlayer() {
        return localPlayer;
    }

    public ServerPlayer player(String name) {
        return server.m_6846_().m_11255_(name);
    }

    /** One console line: what the local player types, or a host command. */
    public void console(String line) {
        String trimmed = line.trim();
        String[] words = trimmed.split("\\s+", 3);
        switch (words[0]) {
            case "" -> {
            }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "join" -> join(words[1]);
            case "leave" -> leave(words[1]);
            case "as" -> type(player(words[1]), trimmed.split("\\s+", 3)[2]);
            case "key" -> press(words[1]);
            default -> type(localPlayer, trimmed);
        }
    }

    /** A player's chat box: a command, or a chat line for everyone. */
    private void type(ServerPlayer player, String line) {
        if (player == null) {
            HostLog.line("host", "no such player");
        } else if (line.startsWith("/")) {
            int rights = player == localPlayer ? 4 : 0;
            server.m_129892_().m_230957_(new CommandSourceStack(player, rights), line);
        } else {
            ServerChatEvent event = new ServerChatEvent(player, line, Component.m_237113_(line));
            if (!MinecraftForge.EVENT_BUS.post(event)) {
                Component chat = Component.m_237110_("chat.type.text", player.m_7755_(), event.getMessage());
                for (ServerPlayer receiver : server.m_6846_().m_11314_()) {
                    HostLog.line("chat -> " + receiver.m_36316_().getName(), chat.getString());
                }
            }
        }
    }

    /** Another player with the mod connects; the host logs what their client receives. */
    public ServerPlayer join(String name) {
        if (player(name) != null) {
            return player(name);
        }
        Connection connection = new Connection(name);
        remoteClients.put(name, connection);
        return server.placeNewPlayer(connection, profile(name), 0.5 + remoteClients.size() * 2, Level.GRASS_Y + 1, 0.5);
    }

    public void leave(String name) {
        ServerPlayer player = player(name);
        if (player != null && player != localPlayer) {
            server.remove(player);
            remoteClients.remove(name);
        }
    }

    /** The local player presses a key: movement keys are held until pressed again; attack mines, use clicks. */
    public void press(String keyName) {
        Key key;
        try {
            key = Key.valueOf(keyName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            HostLog.line("host", "unknown key " + keyName + "; keys: forward back left right attack use");
            return;
        }
        switch (key) {
            case ATTACK -> {
                mining = lookedAtBlock(localPlayer);
                miningTicks = 0;
                if (mining != null && localPlayer.gameType() == GameType.CREATIVE) {
                    breakBlock(localPlayer, mining);
                    mining = null;
                }
            }
            case USE -> useBlock(localPlayer, lookedAtBlock(localPlayer));
            default -> {
                if (!heldKeys.remove(key)) {
                    heldKeys.add(key);
                }
                HostLog.line("key", LOCAL_PLAYER + (heldKeys.contains(key) ? " holds " : " releases ") + keyName);
            }
        }
    }

    /** N ticks: each is a server tick (the local player's input first), then the clients' ticks. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            applyInput();
            server.tickServer();
            client.tick();
            remoteClients.forEach((name, connection) -> {
                for (Connection.Payload payload : connection.receive()) {
                    NetworkRegistry.receive(payload, name, false);
                }
            });
            for (ServerPlayer player : List.copyOf(server.m_6846_().m_11314_())) {
                if (player.m_21224_()) {
                    // its client shows the death screen, and the player presses Respawn
                    server.m_6846_().m_11236_(player, false);
                }
            }
        }
    }

    public void stop() {
        server.stop();
        client.disconnect();
    }

    private void applyInput() {
        localPlayer.f_20902_ = (heldKeys.contains(Key.FORWARD) ? 1 : 0) - (heldKeys.contains(Key.BACK) ? 1 : 0);
        localPlayer.f_20900_ = (heldKeys.contains(Key.LEFT) ? 1 : 0) - (heldKeys.contains(Key.RIGHT) ? 1 : 0);
        if (mining == null) {
            return;
        }
        if (!mining.equals(lookedAtBlock(localPlayer)) || localPlayer.m_5833_()) {
            HostLog.line("key", LOCAL_PLAYER + " stops mining " + mining);
            mining = null;
            return;
        }
        int needed = localPlayer.m_284548_().m_8055_(mining).m_60734_().miningTicks();
        if (needed >= 0 && ++miningTicks >= needed) {
            breakBlock(localPlayer, mining);
            mining = null;
        }
    }

    /** A player breaks a block: Forge's break event first; the block stays when it is canceled. */
    private void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
            return;
        }
        level.setBlockByHost(pos, Blocks.f_50016_.m_49966_(), "broken by " + player.m_36316_().getName());
        level.playSound(pos, state.m_60827_().m_56775_());
    }

    private void useBlock(ServerPlayer player, BlockPos pos) {
        if (pos == null || player.m_5833_()) {
            return;
        }
        if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos))) {
            ServerLevel level = player.m_284548_();
            level.m_8055_(pos).m_60734_().use(level, pos, level.m_8055_(pos), player);
        }
    }

    /** The first block along the player's view within reach, or null. */
    public static BlockPos lookedAtBlock(ServerPlayer player) {
        Vec3 eye = player.m_20182_().m_82549_(new Vec3(0, 1.62, 0));
        Vec3 look = player.m_20154_();
        double reach = player.gameType() == GameType.CREATIVE ? 5.0 : 4.5;
        for (double distance = 0; distance <= reach; distance += 0.02) {
            Vec3 at = eye.m_82549_(look.m_82490_(distance));
            BlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
            if (!player.m_284548_().m_8055_(pos).m_60795_()) {
                return pos;
            }
        }
        return null;
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }
}
