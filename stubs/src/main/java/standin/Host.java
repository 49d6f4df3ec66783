// The stand-in of launching Minecraft with the mods installed: one JVM with an integrated server and the
// local client. The mods are loaded through their mods.toml and @Mod classes (see ModLoader); the host names
// none of their classes. The console reads lines as the local player's chat box, plus host commands.
package standin;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.network.NetworkRegistry;

public final class Host {
    public static final String LOCAL_PLAYER = "Dev";
    private static boolean modsLoaded;

    private final MinecraftServer server;
    private final Minecraft client;
    private final ServerPlayer localPlayer;
    private final Map<String, Connection> remoteClients = new LinkedHashMap<>();
    private BlockPos mining;
    private int miningTicks;

    private Host(Path runDirectory, long seed) {
        server = new MinecraftServer(runDirectory, seed);
        server.start();
        client = new Minecraft(runDirectory.toFile());
        Connection connection = new Connection(LOCAL_PLAYER);
        localPlayer = server.placeNewPlayer(connection, profile(LOCAL_PLAYER), 0.5, Level.GRASS_Y + 1, 0.5);
        client.connect(connection, localPlayer, line -> type(localPlayer, line),
                new MultiPlayerGameMode(this::startDestroy, pos -> useBlock(localPlayer, pos)));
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
        Host host = start(Path.of(args.length > 0 ? args[0] : "runs"), 0L);
        HostLog.line("host", "world ready; " + LOCAL_PLAYER + " joined. Type /commands, chat, or: tick N, join NAME, leave NAME, as NAME LINE, key KEY, type TEXT");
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

    /** The local client. */
    public Minecraft client() {
        return client;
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
            case "mic" -> VoiceChat.mic(player(words[1]), words[2]);
            case "type" -> trimmed.substring(4).strip().chars().forEach(c -> client.charTyped((char) c));
            case "subtitles" -> {
                client.f_91066_.m_231825_().m_231514_(words.length > 1 && words[1].equals("on"));
                HostLog.line("options", LOCAL_PLAYER + " turns subtitles " + (client.f_91066_.m_231825_().m_231551_() ? "on" : "off"));
            }
            default -> type(localPlayer, trimmed);
        }
    }

    /** A player's chat box: a command, or a chat line for everyone. */
    private void type(ServerPlayer player, String line) {
        if (player == null) {
            HostLog.line("host", "no such player");
        } else if (line.startsWith("/")) {
            int rights = player == localPlayer ? 4 : 0;
            server.runTask(() -> server.m_129892_().m_230957_(new CommandSourceStack(player, rights), line));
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

    /**
     * The local player presses a key on the local client: to the open screen if there is one (escape closes it, enter
     * sends the chat line); else escape opens the game menu, chat the chat box, tab, sneak and the movement keys are held
     * until pressed again, attack mines (held until the block breaks), use clicks, drop throws one item, 1-9 select a hotbar slot.
     */
    public void press(String keyName) {
        Options options = client.f_91066_;
        String name = keyName.toLowerCase(Locale.ROOT);
        KeyMapping mapping = switch (name) {
            case "forward" -> options.f_92085_;
            case "back" -> options.f_92087_;
            case "left" -> options.f_92086_;
            case "right" -> options.f_92088_;
            case "attack" -> options.f_92096_;
            case "use" -> options.f_92095_;
            case "drop" -> options.f_92094_;
            case "sneak" -> options.f_92090_;
            case "chat" -> options.f_92098_;
            case "tab" -> options.f_92099_;
            case "f5" -> options.f_92103_;
            case "1", "2", "3", "4", "5", "6", "7", "8", "9" -> options.f_92056_[name.charAt(0) - '1'];
            default -> null;
        };
        int keyCode = switch (name) {
            case "escape" -> 256;
            case "enter" -> 257;
            case "tab" -> 258;
            case "backspace" -> 259;
            case "forward" -> 87;
            case "back" -> 83;
            case "left" -> 65;
            case "right" -> 68;
            case "drop" -> 81;
            case "sneak" -> 340;
            case "chat" -> 84;
            case "f5" -> 294;
            case "1", "2", "3", "4", "5", "6", "7", "8", "9" -> name.charAt(0);
            default -> -1;
        };
        if (mapping == null && keyCode == -1) {
            HostLog.line("host", "unknown key " + keyName + "; keys: escape enter backspace chat tab forward back left right sneak attack use drop f5 1-9");
            return;
        }
        boolean held = mapping == options.f_92085_ || mapping == options.f_92087_ || mapping == options.f_92086_ || mapping == options.f_92088_
                || mapping == options.f_92099_ || mapping == options.f_92090_;
        if (client.f_91080_ == null && held) {
            mapping.m_7249_(!mapping.m_90857_());
            HostLog.line("key", LOCAL_PLAYER + (mapping.m_90857_() ? " holds " : " releases ") + name);
        } else if (client.f_91080_ == null && mapping == options.f_92096_) {
            mapping.m_7249_(true);
        }
        client.keyPress(keyCode, mapping);
        if (keyCode >= '1' && keyCode <= '9') {
            HostLog.line("key", LOCAL_PLAYER + " selects hotbar slot " + localPlayer.m_150109_().f_35977_);
        }
        if (mapping == options.f_92096_ && mining == null) {
            mapping.m_7249_(false);
        }
    }

    /** The local client starts mining a block (in creative it breaks at once). */
    private void startDestroy(BlockPos pos) {
        mining = pos;
        miningTicks = 0;
        if (localPlayer.gameType() == GameType.CREATIVE) {
            breakBlock(localPlayer, pos);
            stopMining();
        }
    }

    private void stopMining() {
        mining = null;
        client.f_91066_.f_92096_.m_7249_(false);
    }

    /** N ticks: each is a server tick (the local player's input first), then the clients' ticks. */
    public void tick(int count) {
        // In the game, the integrated server ticks on its own thread beside the client. Here each
        // step runs in turn on one thread, in this order.
        for (int i = 0; i < count; i++) {
            applyInput();
            server.tickServer();
            client.tick();
            client.render(1.0F);
            remoteClients.forEach((name, connection) -> {
                for (Connection.Payload payload : connection.receive()) {
                    if (payload != Connection.Payload.LEVEL_CHANGED) {
                        NetworkRegistry.receive(payload, name, false);
                    }
                }
                connection.receivePackets();
            });
            for (ServerPlayer player : List.copyOf(server.m_6846_().m_11314_())) {
                if (player.m_21224_()) {
                    // its client shows the death screen, and the player presses Respawn: a packet, handled as a task
                    server.runTask(() -> server.m_6846_().m_11236_(player, false));
                }
            }
        }
    }

    public void stop() {
        client.disconnect();
        server.stop();
    }

    /** The local player's mining goes on while the attack key is held on the same block (its movement comes from its client). */
    private void applyInput() {
        if (mining == null) {
            return;
        }
        if (!client.f_91066_.f_92096_.m_90857_() || !mining.equals(lookedAtBlock()) || localPlayer.m_5833_()) {
            HostLog.line("key", LOCAL_PLAYER + " stops mining " + mining);
            stopMining();
            return;
        }
        // Mining takes a fixed number of ticks per block here, with no tool or effect speed as in
        // the game. A negative count never breaks the block.
        int needed = localPlayer.m_284548_().m_8055_(mining).m_60734_().miningTicks();
        if (needed >= 0 && ++miningTicks >= needed) {
            breakBlock(localPlayer, mining);
            stopMining();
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

    /** A right click: on the block in view (Forge's event first), else, or when the block does nothing, with the item in hand. */
    private void useBlock(ServerPlayer player, BlockPos pos) {
        if (player.m_5833_()) {
            return;
        }
        ServerLevel level = player.m_284548_();
        if (pos != null && (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos))
                || level.m_8055_(pos).m_60734_().use(level, pos, level.m_8055_(pos), player))) {
            return;
        }
        ItemStack held = player.m_21205_();
        if (held.m_150930_(Items.f_42676_)) {
            // An empty map becomes a filled map of the area around the player.
            int id = 0;
            while (level.m_7489_("map_" + id) != null) {
                id++;
            }
            int centerX = (int) Math.floor((player.m_20185_() + 64) / 128) * 128;
            int centerZ = (int) Math.floor((player.m_20189_() + 64) / 128) * 128;
            server.m_129783_().m_8895_().m_164861_(MapItemSavedData::load,
                    () -> new MapItemSavedData((byte) 0, centerX, centerZ), "map_" + id).m_77762_();
            ItemStack map = new ItemStack(Items.f_42573_);
            map.m_41784_().m_128405_("map", id);
            held.m_41774_(1);
            if (!player.m_150109_().m_36054_(map)) {
                player.m_7197_(map, false, true);
            }
            HostLog.line("item", player.m_36316_().getName() + " filled map_" + id);
        }
    }

    /** The block the local client's crosshair is on (picked each frame), or null. */
    private BlockPos lookedAtBlock() {
        return client.f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82425_() : null;
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }
}
