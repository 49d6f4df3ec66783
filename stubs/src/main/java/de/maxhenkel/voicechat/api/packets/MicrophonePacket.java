// Stand-in for Simple Voice Chat's MicrophonePacket: one frame (20 ms) of a player's microphone, Opus-encoded.
package de.maxhenkel.voicechat.api.packets;

public class MicrophonePacket {
    private final byte[] opusEncodedData;
    private final boolean whispering;

    public MicrophonePacket(byte[] opusEncodedData, boolean whispering) {
        this.opusEncodedData = opusEncodedData;
        this.whispering = whispering;
    }

    public byte[] getOpusEncodedData() {
        return opusEncodedData;
    }

    public boolean isWhispering() {
        return whispering;
    }
}
