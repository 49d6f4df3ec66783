// Stand-in for Forge's ServerStartedEvent: posted when the server has started.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge's, this event carries no server and has no getServer().
 */
public class ServerStartedEvent extends Event {
}
