// The stand-in of the Simple Voice Chat mod. Present unless the JVM runs with -Dvoicechat=off: then it shows in
// ModList, finds the @ForgeVoicechatPlugin classes in the mods' scan data as SVC's Forge loader does, creates each
// and calls initialize and registerEvents; its voice server starts with the Minecraft server (VoicechatServerStartedEvent)
// and closes when it stops. Microphone frames fed by the console's mic command come in as one MicrophonePacketEvent
// each, at 20 ms of audio a frame: 2 or 3 a tick, from the next tick on. Plugins stream audio in real time, so while
// an audio channel has sent in the last second each tick takes its 50 ms, as in the game, and world and audio keep step.
package standin;

import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

public final class VoiceChat {
    private static final String PLUGIN = "Lde/maxhenkel/voicechat/api/ForgeVoicechatPlugin;";
    private static final EventRegistration EVENTS = new EventRegistration();
    private static final Map<UUID, Speech> SPEAKING = new LinkedHashMap<>();
    private static VoicechatServerApi server;
    private static volatile long lastAudio = System.nanoTime() - 2_000_000_000L;
    private static long lastTick;

    private VoiceChat() {
    }

    /** A player's microphone: the frames still to come, and how many ticks and frames have gone by. */
    private static final class Speech {
        final Deque<MicrophonePacket> frames = new ArrayDeque<>();
        int ticks;
        int sent;
    }

    /** Loads the mod and its plugins, after the other mods are constructed. */
    static void load(ClassLoader loader) throws ReflectiveOperationException {
        if ("off".equals(System.getProperty("voicechat"))) {
            return;
        }
        ModList.get().add("voicechat", "Simple Voice Chat");
        for (String name : ModLoader.annotatedWith(PLUGIN)) {
            Class<?> type = Class.forName(name, true, loader);
            if (VoicechatPlugin.class.isAssignableFrom(type)) {
                VoicechatPlugin plugin = (VoicechatPlugin) type.getConstructor().newInstance();
                plugin.initialize(new VoicechatApi());
                plugin.registerEvents(EVENTS);
                HostLog.line("mod", "loaded voicechat plugin " + plugin.getPluginId());
            }
        }
        MinecraftForge.EVENT_BUS.register(VoiceChat.class);
    }

    @SubscribeEvent
    static void onServerStarted(ServerStartedEvent event) {
        server = new VoicechatServerApi();
        EVENTS.post(new VoicechatServerStartedEvent(server));
    }

    @SubscribeEvent
    static void onServerStopping(ServerStoppingEvent event) {
        server.close();
        SPEAKING.clear();
    }

    /** An audio channel sent a frame. */
    public static void audioSent() {
        lastAudio = System.nanoTime();
    }

    /** mic NAME FILE [whisper]: that player speaks the file's frames (one a line, in hex), whispering or not. */
    public static void mic(net.minecraft.server.level.ServerPlayer player, String file) {
        String[] words = file.split("\\s+");
        if (server == null || player == null) {
            HostLog.line("host", server == null ? "Simple Voice Chat is not loaded" : "no such player");
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(Path.of(words[0])).stream().map(String::strip).filter(line -> !line.isEmpty()).toList();
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        boolean whispering = words.length > 1 && words[1].equals("whisper");
        Speech speech = SPEAKING.computeIfAbsent(player.m_20148_(), ignored -> new Speech());
        lines.forEach(line -> speech.frames.add(new MicrophonePacket(HexFormat.of().parseHex(line), whispering)));
        HostLog.line("mic", player.m_36316_().getName() + (whispering ? " whispers " : " speaks ") + lines.size() + " frames");
    }

    /** At the start of each server tick, the frames of the next 50 ms. */
    @SubscribeEvent
    static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        long wait = lastTick + 50_000_000L - System.nanoTime();
        if (System.nanoTime() - lastAudio < 1_000_000_000L && wait > 0) {
            LockSupport.parkNanos(wait);
        }
        lastTick = System.nanoTime();
        for (Iterator<Map.Entry<UUID, Speech>> it = SPEAKING.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, Speech> entry = it.next();
            Speech speech = entry.getValue();
            net.minecraft.server.level.ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            speech.ticks++;
            while (player != null && !speech.frames.isEmpty() && speech.sent < speech.ticks * 5 / 2) {
                speech.sent++;
                EVENTS.post(new MicrophonePacketEvent(server, new VoicechatConnection(new ServerPlayer(player)), speech.frames.poll()));
            }
            if (player == null || speech.frames.isEmpty()) {
                it.remove();
            }
        }
    }
}
