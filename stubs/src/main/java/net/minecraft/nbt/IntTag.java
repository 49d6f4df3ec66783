// Stand-in for Minecraft's IntTag: a int NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements NumericTag {
    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(value);
    }

    /** copy: the value never changes, so the tag itself. */
    @Override
    public IntTag m_6426_() {
        return this;
    }

    @Override
    public long getAsLong() {
        return value;
    }
}
