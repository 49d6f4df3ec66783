// Stand-in for Simple Voice Chat's EntityAudioChannel: audio that comes from an entity. Each frame goes to the
// players within its distance of the entity whom its filter lets through, and the host logs it with its receivers.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.Entity;
import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatServerApi;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.world.phys.Vec3;

import standin.HostLog;

public class EntityAudioChannel {
    private final Entity entity;
    private final VoicechatServerApi server;
    private final AtomicLong sequence = new AtomicLong();
    private volatile float distance = 48.0F;
    private volatile boolean whispering;
    private volatile Predicate<ServerPlayer> filter = receiver -> true;

    public EntityAudioChannel(UUID id, Entity entity, VoicechatServerApi server) {
        this.entity = entity;
        this.server = server;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setWhispering(boolean whispering) {
        this.whispering = whispering;
    }

    public void setFilter(Predicate<ServerPlayer> filter) {
        this.filter = filter;
    }

    /** Sends one frame of Opus audio. */
    public void send(byte[] opusData) {
        broadcast("frame " + sequence.incrementAndGet() + " (" + opusData.length + " bytes" + (whispering ? ", whispered" : "") + ")");
    }

    /** Ends the stream: an empty frame, so the receivers stop showing it speaking. */
    public void flush() {
        sequence.incrementAndGet();
        broadcast("end of audio");
    }

    public boolean isClosed() {
        return server.isClosed();
    }

    private void broadcast(String what) {
        standin.VoiceChat.audioSent();
        net.minecraft.world.entity.Entity source = (net.minecraft.world.entity.Entity) entity.getEntity();
        Vec3 from = source.m_146892_();
        List<String> receivers = new ArrayList<>();
        // Every player in the level counts here; SVC sends only to players connected to voice
        // chat.
        for (net.minecraft.world.entity.player.Player player : List.copyOf(source.m_9236_().m_6907_())) {
            if (player.m_20182_().m_82557_(from) <= distance * distance
                    && filter.test(new ServerPlayer((net.minecraft.server.level.ServerPlayer) player))) {
                receivers.add(player.m_36316_().getName());
            }
        }
        if (!receivers.isEmpty()) {
            HostLog.line("voice -> " + String.join(", ", receivers), what + " from " + source);
        }
    }
}
