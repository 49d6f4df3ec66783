// Stand-in for Minecraft's Tag: one value of the NBT format, with the type ids of its binary form.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    int TAG_ANY_NUMERIC = 99;

    /** The type id written before the payload. */
    byte getId();

    /** Writes the payload alone (no type id, no name). */
    void write(DataOutput output) throws IOException;

    /** copy: a deep copy. */
    Tag m_6426_();
}
