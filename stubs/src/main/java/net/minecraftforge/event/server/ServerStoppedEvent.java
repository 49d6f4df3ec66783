// Stand-in for Forge's ServerStoppedEvent: posted when the server has stopped.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge's, this event carries no server and has no getServer().
 */
public class ServerStoppedEvent extends Event {
}
