// Stand-in for Simple Voice Chat's ServerPlayer: the API's handle on a Minecraft server player.
package de.maxhenkel.voicechat.api;

public class ServerPlayer extends Entity {
    public ServerPlayer(net.minecraft.server.level.ServerPlayer player) {
        super(player);
    }

    /** The Minecraft ServerPlayer. */
    public Object getPlayer() {
        return getEntity();
    }
}
