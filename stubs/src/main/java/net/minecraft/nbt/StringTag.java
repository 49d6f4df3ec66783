// Stand-in for Minecraft's StringTag: a text NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String value) implements Tag {
    /** valueOf. */
    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeUTF(value);
    }

    /** copy: the value never changes, so the tag itself. */
    @Override
    public StringTag m_6426_() {
        return this;
    }
}
