// Stand-in for Forge's ClientPlayerNetworkEvent: the local client joins a world or leaves it.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** The local player is in the world. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    /** The local player leaves the world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
