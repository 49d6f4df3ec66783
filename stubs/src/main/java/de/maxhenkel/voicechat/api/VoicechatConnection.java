// Stand-in for Simple Voice Chat's VoicechatConnection: a player's connection to the voice server.
package de.maxhenkel.voicechat.api;

public class VoicechatConnection {
    private final ServerPlayer player;

    public VoicechatConnection(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
