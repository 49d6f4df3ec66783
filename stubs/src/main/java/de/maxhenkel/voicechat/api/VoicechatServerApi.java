// Stand-in for Simple Voice Chat's VoicechatServerApi: the running voice server's API; closed when the server stops.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;

import java.util.UUID;

public class VoicechatServerApi extends VoicechatApi {
    private volatile boolean closed;

    /** A channel whose audio comes from that entity; null once the voice server is closed. */
    public EntityAudioChannel createEntityAudioChannel(UUID channelId, Entity entity) {
        return closed ? null : new EntityAudioChannel(channelId, entity, this);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
