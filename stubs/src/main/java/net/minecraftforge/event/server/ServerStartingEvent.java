// Stand-in for Forge's ServerStartingEvent: posted while the server starts.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge's, this event carries no server and has no getServer().
 */
public class ServerStartingEvent extends Event {
}
