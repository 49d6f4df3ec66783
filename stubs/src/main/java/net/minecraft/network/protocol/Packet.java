// Stand-in for Minecraft's Packet: a message of the game's own protocol. The stand-in encodes none: the receiving
// client's host log line describes it.
package net.minecraft.network.protocol;

public interface Packet {
}
