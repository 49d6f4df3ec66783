/*
 * Records opted-in players' microphone audio into short in-memory clips and later plays one back
 * to another opted-in player through a mimic entity from WatcherDirector. Microphone packets are
 * copied and passed to the server thread, where acceptFrame groups frames into a clip that
 * finishCurrentClip closes after a pause or at MAX_FRAMES. tick, reached through VoiceMimicBridge
 * for each level, closes stale clips and fires each player's randomized natural replay and any
 * queued replays. attemptReplay picks a clip with chooseClip and streams it on a daemon thread
 * pool. Consent is rechecked when frames are accepted, when clips are stored, when a clip is
 * chosen and before each streamed frame.
 */
package com.melrolor.voice;

import com.melrolor.entity.WatcherEntity;
import com.melrolor.horror.WatcherDirector;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.PickaxeItem;

@ForgeVoicechatPlugin
public final class LocalhostVoicePlugin implements VoicechatPlugin, VoiceMimicBridge.Backend {
    private static final int MIN_FRAMES = 15;        // 300 ms
    private static final int MAX_FRAMES = 200;       // 4 s
    /**
     * Per-speaker cap; finishCurrentClip drops the oldest clip as soon as a 13th is added.
     */
    private static final int MAX_CLIPS_PER_PLAYER = 12;
    /**
     * Daemon threads, so a playback still sleeping between frames does not keep the JVM alive; the
     * cached pool adds threads as concurrent replays need them.
     */
    private static final ExecutorService PLAYBACK_EXECUTOR =
            Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "localhost-voice-memory");
                thread.setDaemon(true);
                return thread;
            });

    /**
     * Per-speaker recording state; an entry is created on the first accepted frame and removed
     * only by deletePlayerData.
     */
    private final Map<UUID, SpeakerMemory> memories = new HashMap<>();
    private final List<PendingReplay> pendingReplays = new ArrayList<>();
    private final Map<UUID, Long> nextNaturalReplay = new HashMap<>();

    /**
     * Volatile because it is written on the voice-chat start event and in acceptFrame and read in
     * attemptReplay; while it is null every replay fails.
     */
    private volatile VoicechatServerApi voicechat;

    @Override
    public String getPluginId() {
        return "the_world_remembers_voice";
    }

    @Override
    public void initialize(VoicechatApi api) {
        VoiceMimicBridge.install(this);
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(VoicechatServerStartedEvent.class, this::onServerStarted);
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophonePacket);
    }

    private void onServerStarted(VoicechatServerStartedEvent event) {
        voicechat = event.getVoicechat();
    }

    private void onMicrophonePacket(MicrophonePacketEvent event) {
        VoicechatConnection connection = event.getSenderConnection();
        if (connection == null) {
            return;
        }
        Object actual = connection.getPlayer().getPlayer();
        if (!(actual instanceof ServerPlayer player) || !VoiceMimicBridge.hasConsent(player.m_20148_())) {
            return;
        }
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }
        // The packet data is copied, so the array queued for the server thread does not share
        // storage with the packet.
        byte[] opus = Arrays.copyOf(
                event.getPacket().getOpusEncodedData(),
                event.getPacket().getOpusEncodedData().length);
        boolean whispering = event.getPacket().isWhispering();
        VoicechatServerApi api = event.getVoicechat();
        // Never retain or process audio before the server has explicit consent for this player.
        server.execute(() -> acceptFrame(player, opus, whispering, api));
    }

    private void acceptFrame(ServerPlayer player, byte[] opus, boolean whispering, VoicechatServerApi api) {
        // Consent is checked again here because it may have been withdrawn between the packet
        // arriving and this task running; empty frames are ignored.
        if (!VoiceMimicBridge.hasConsent(player.m_20148_()) || opus.length == 0) {
            return;
        }
        voicechat = api;
        long time = player.m_284548_().m_46467_();
        SpeakerMemory memory = memories.computeIfAbsent(player.m_20148_(), ignored -> new SpeakerMemory());
        // A gap of more than 8 ticks since the last frame closes the previous clip first, so
        // frames separated by a pause land in different clips.
        if (!memory.currentFrames.isEmpty() && time - memory.lastFrameTick > 8) {
            finishCurrentClip(player, memory);
        }
        // Context and whisper flag come from the first frame of a clip and hold for the whole
        // clip.
        if (memory.currentFrames.isEmpty()) {
            memory.currentContext = detectContext(player);
            memory.currentWhispering = whispering;
        }
        memory.currentFrames.add(opus);
        memory.lastFrameTick = time;
        // Reaching MAX_FRAMES closes the clip at once, so the next frame starts a fresh clip even
        // without a pause.
        if (memory.currentFrames.size() >= MAX_FRAMES) {
            finishCurrentClip(player, memory);
        }
    }

    @Override
    public void tick(ServerLevel level) {
        long time = level.m_46467_();
        for (ServerPlayer player : level.m_6907_()) {
            SpeakerMemory memory = memories.get(player.m_20148_());
            // acceptFrame only sees a gap when another frame arrives, so silent speakers' clips
            // are closed here; this runs before the consent check, so a non-consenting player's
            // buffer is still cleared.
            if (memory != null && !memory.currentFrames.isEmpty() && time - memory.lastFrameTick > 8) {
                finishCurrentClip(player, memory);
            }
            if (!VoiceMimicBridge.hasConsent(player.m_20148_())) {
                continue;
            }
            // On first sight of a consenting player the due time is 20L × (480 + m_188503_(481))
            // ahead; if that call yields 0 to 480, the delay is 9600 to 19200.
            long due = nextNaturalReplay.computeIfAbsent(player.m_20148_(),
                    ignored -> time + 20L * (480 + level.f_46441_.m_188503_(481)));
            if (time >= due) {
                attemptReplay(player, false);
                // The next due time is set whether or not the replay succeeded, so a failed
                // attempt waits a full new interval.
                nextNaturalReplay.put(player.m_20148_(), time + 20L * (480 + level.f_46441_.m_188503_(481)));
            }
        }

        Iterator<PendingReplay> iterator = pendingReplays.iterator();
        while (iterator.hasNext()) {
            PendingReplay pending = iterator.next();
            if (time < pending.dueTick) {
                continue;
            }
            ServerPlayer listener = level.m_7654_().m_6846_().m_11259_(pending.listener);
            // A listener in another level stays queued for that level's own tick; a listener who
            // cannot be found falls through and is removed.
            if (listener != null && listener.m_9236_() != level) {
                continue;
            }
            if (listener != null && VoiceMimicBridge.hasConsent(listener.m_20148_())) {
                attemptReplay(listener, false);
            }
            iterator.remove();
        }
    }

    private void finishCurrentClip(ServerPlayer speaker, SpeakerMemory memory) {
        // Clips shorter than MIN_FRAMES, or from a speaker without consent, are not stored; the
        // buffer is reset below in both cases.
        if (memory.currentFrames.size() >= MIN_FRAMES && VoiceMimicBridge.hasConsent(speaker.m_20148_())) {
            // Each frame is copied again, so the stored clip owns arrays separate from
            // currentFrames.
            List<byte[]> frames = new ArrayList<>(memory.currentFrames.size());
            for (byte[] frame : memory.currentFrames) {
                frames.add(Arrays.copyOf(frame, frame.length));
            }
            memory.clips.addLast(new VoiceClip(speaker.m_20148_(),
                    memory.currentContext, memory.currentWhispering, frames));
            while (memory.clips.size() > MAX_CLIPS_PER_PLAYER) {
                memory.clips.removeFirst();
            }
            // If m_188503_(30) yields 0 and another consenting speaker has clips, this speaker is
            // queued as a listener 12 + (0 to 24) = 12 to 36 ticks later.
            if (speaker.m_217043_().m_188503_(30) == 0 && hasOtherSpeakerClip(speaker.m_20148_())) {
                pendingReplays.add(new PendingReplay(speaker.m_20148_(),
                        speaker.m_284548_().m_46467_() + 12 + speaker.m_217043_().m_188503_(25)));
            }
        }
        memory.currentFrames.clear();
        memory.currentContext = VoiceContext.GENERIC;
        memory.currentWhispering = false;
    }

    @Override
    public boolean forceReplay(ServerPlayer listener) {
        return attemptReplay(listener, true);
    }

    private boolean attemptReplay(ServerPlayer listener, boolean forced) {
        VoicechatServerApi api = voicechat;
        if (api == null || !VoiceMimicBridge.hasConsent(listener.m_20148_())) {
            return false;
        }
        VoiceContext wanted = detectContext(listener);
        VoiceClip best = chooseClip(listener, wanted, forced);
        if (best == null) {
            return false;
        }
        // The clip's speaker must still be online and consenting, because that player is passed as
        // the mimic's identity.
        ServerPlayer identity = listener.m_20194_().m_6846_().m_11259_(best.speaker);
        if (identity == null || !VoiceMimicBridge.hasConsent(identity.m_20148_())) {
            return false;
        }
        // An unforced replay is refused when the real speaker is in the same level, at a squared
        // distance below 18 × 18 = 324, and m_142582_ holds.
        if (!forced && identity.m_9236_() == listener.m_9236_()
                && identity.m_20280_(listener) < 18.0D * 18.0D
                && identity.m_142582_(listener)) {
            return false;
        }

        // Frame count becomes ticks: frames × 20 ms, rounded up to 50 ms steps, plus 10, at least
        // 18; e.g. 100 frames give (2000 + 49) / 50 = 40, plus 10 = 50.
        int speakingTicks = Math.max(18, (best.frames.size() * 20 + 49) / 50 + 10);
        boolean leading = listener.m_217043_().m_188499_();
        WatcherEntity fake = WatcherDirector.spawnVoiceMimic(listener, identity, speakingTicks, leading);
        if (fake == null) {
            return false;
        }
        // If no channel is created, m_146870_ is called on the mimic spawned above before false is
        // returned.
        EntityAudioChannel channel = api.createEntityAudioChannel(UUID.randomUUID(), api.fromEntity(fake));
        if (channel == null) {
            fake.m_146870_();
            return false;
        }
        channel.setDistance(38.0F);
        channel.setWhispering(best.whispering);
        // Only receivers whose UUID is in the consent set pass the filter.
        channel.setFilter(receiver -> VoiceMimicBridge.hasConsent(receiver.getUuid()));
        MinecraftServer server = listener.m_20194_();
        // Frames are sent off the server thread at one per 20 ms, the frame length implied by the
        // 300 ms and 4 s notes on MIN_FRAMES and MAX_FRAMES.
        PLAYBACK_EXECUTOR.execute(() -> {
            try {
                for (byte[] frame : best.frames) {
                    // Checked before every frame, so withdrawing the speaker's consent or closing
                    // the channel cuts playback short mid-clip.
                    if (!VoiceMimicBridge.hasConsent(best.speaker) || channel.isClosed()) {
                        return;
                    }
                    channel.send(frame);
                    Thread.sleep(20L);
                }
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
            } finally {
                channel.flush();
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
                server.execute(fake::finishVoiceMimic);
            }
        });
        return true;
    }

    private VoiceClip chooseClip(ServerPlayer listener, VoiceContext wanted, boolean forced) {
        VoiceClip best = null;
        // Score is 0 to 3 from m_188503_(4), +8 for a matching context, +2 for GENERIC, +3 for a
        // whispered clip when the listener is UNDERGROUND, and -20 for a nearby visible speaker
        // when unforced; e.g. a matching underground whisper scores 11 to 14.
        int bestScore = Integer.MIN_VALUE;
        for (Map.Entry<UUID, SpeakerMemory> entry : memories.entrySet()) {
            // The listener's own clips and non-consenting speakers are skipped.
            if (entry.getKey().equals(listener.m_20148_())
                    || !VoiceMimicBridge.hasConsent(entry.getKey())) {
                continue;
            }
            // Only remembered clips from currently present consenting players may be used.
            ServerPlayer speaker = listener.m_20194_().m_6846_().m_11259_(entry.getKey());
            if (speaker == null) {
                continue;
            }
            for (VoiceClip clip : entry.getValue().clips) {
                int score = listener.m_217043_().m_188503_(4);
                if (clip.context == wanted) {
                    score += 8;
                }
                if (clip.context == VoiceContext.GENERIC) {
                    score += 2;
                }
                if (clip.whispering && wanted == VoiceContext.UNDERGROUND) {
                    score += 3;
                }
                if (!forced && speaker.m_9236_() == listener.m_9236_()
                        && speaker.m_20280_(listener) < 18.0D * 18.0D
                        && speaker.m_142582_(listener)) {
                    score -= 20;
                }
                if (score > bestScore) {
                    bestScore = score;
                    best = clip;
                }
            }
        }
        // Without the -20 penalty no score falls below 0, and with it none reaches 0, so an
        // unforced replay needs a clip from a speaker who is not nearby and visible; forced
        // replays take the top clip, and the result is null when no clip qualifies.
        return bestScore < 0 && !forced ? null : best;
    }

    private boolean hasOtherSpeakerClip(UUID listener) {
        return memories.entrySet().stream().anyMatch(entry -> !entry.getKey().equals(listener)
                && VoiceMimicBridge.hasConsent(entry.getKey()) && !entry.getValue().clips.isEmpty());
    }

    private VoiceContext detectContext(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Contexts are tested in priority order: f_20916_ above 0, or any monster within 10 that
        // passes m_6084_, gives COMBAT before water, underground, mining or time of day is
        // considered.
        if (player.f_20916_ > 0 || !level.m_6443_(Monster.class,
                player.m_20191_().m_82400_(10.0D), LivingEntity::m_6084_).isEmpty()) {
            return VoiceContext.COMBAT;
        }
        if (player.m_20072_()) {
            return VoiceContext.WATER;
        }
        if (!level.m_45527_(player.m_20183_()) && player.m_20186_() < level.m_5736_() - 4) {
            return VoiceContext.UNDERGROUND;
        }
        if (player.m_6844_(EquipmentSlot.MAINHAND).m_41720_() instanceof PickaxeItem
                || player.m_6844_(EquipmentSlot.MAINHAND).m_41720_() instanceof AxeItem) {
            return VoiceContext.MINING;
        }
        // Time is reduced modulo 24000, and 13000 to 23000 inclusive counts as NIGHT; e.g. 18000
        // is NIGHT and 6000 is EXPLORATION.
        long day = level.m_46468_() % 24000L;
        return day >= 13000L && day <= 23000L ? VoiceContext.NIGHT : VoiceContext.EXPLORATION;
    }

    @Override
    public void deletePlayerData(UUID playerId) {
        // Clips live under their speaker, so removing this entry discards every clip of this
        // player's voice; pending replays are dropped only where this player is the listener.
        SpeakerMemory removed = memories.remove(playerId);
        if (removed != null) {
            removed.currentFrames.clear();
            removed.clips.clear();
        }
        pendingReplays.removeIf(replay -> replay.listener.equals(playerId));
        nextNaturalReplay.remove(playerId);
    }

    @Override
    public int storedClipCount(UUID playerId) {
        SpeakerMemory memory = memories.get(playerId);
        return memory == null ? 0 : memory.clips.size();
    }

    private enum VoiceContext {
        GENERIC, EXPLORATION, UNDERGROUND, MINING, COMBAT, WATER, NIGHT
    }

    /**
     * Holds the clip being built in currentFrames plus up to MAX_CLIPS_PER_PLAYER finished clips,
     * oldest first.
     */
    private static final class SpeakerMemory {
        private final List<byte[]> currentFrames = new ArrayList<>();
        private final Deque<VoiceClip> clips = new ArrayDeque<>();
        private long lastFrameTick;
        private VoiceContext currentContext = VoiceContext.GENERIC;
        private boolean currentWhispering;
    }

    private record VoiceClip(UUID speaker, VoiceContext context, boolean whispering,
            List<byte[]> frames) {
    }

    /**
     * Queued replay for a listener, fired on the first tick at or after dueTick in the listener's
     * level.
     */
    private record PendingReplay(UUID listener, long dueTick) {
    }
}
