// Stand-in for Forge's Dist: the physical sides. The host is a client (integrated server included).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
