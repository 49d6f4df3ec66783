// Stand-in for Simple Voice Chat's MicrophonePacketEvent: a microphone frame came in from a player.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

/**
 * There is no cancel() here, unlike Simple Voice Chat's event, which can be cancelled.
 */
public class MicrophonePacketEvent {
    private final VoicechatServerApi voicechat;
    private final VoicechatConnection sender;
    private final MicrophonePacket packet;

    public MicrophonePacketEvent(VoicechatServerApi voicechat, VoicechatConnection sender, MicrophonePacket packet) {
        this.voicechat = voicechat;
        this.sender = sender;
        this.packet = packet;
    }

    public VoicechatServerApi getVoicechat() {
        return voicechat;
    }

    public VoicechatConnection getSenderConnection() {
        return sender;
    }

    public MicrophonePacket getPacket() {
        return packet;
    }
}
