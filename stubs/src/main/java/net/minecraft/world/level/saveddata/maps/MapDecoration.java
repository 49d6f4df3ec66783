// Stand-in for Minecraft's MapDecoration: a marker drawn on a map (map pixels from -128 to 127 around its centre).
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.network.chat.Component;

public class MapDecoration {
    private final Type type;
    private final byte x;
    private final byte y;
    private final byte rot;
    private final Component name;

    public MapDecoration(Type type, byte x, byte y, byte rot, Component name) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.rot = rot;
        this.name = name;
    }

    @Override
    public String toString() {
        return type + " " + (name == null ? "" : "\"" + name.getString() + "\" ") + "at " + x + " " + y + " turned " + rot;
    }

    /** Type: the markers the mod draws. */
    public enum Type {
        PLAYER_OFF_MAP, RED_MARKER
    }
}
