// Stand-in for Forge's NetworkEvent: its Context is handed to a message's consumer.
package net.minecraftforge.network;

public class NetworkEvent {
    /**
     * Empty in this stub; Forge's Context has getSender, enqueueWork and setPacketHandled.
     */
    public static class Context {
    }
}
