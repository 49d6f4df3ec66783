// Stand-in for Minecraft's LongTag: a long NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements NumericTag {
    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeLong(value);
    }

    /** copy: the value never changes, so the tag itself. */
    @Override
    public LongTag m_6426_() {
        return this;
    }

    @Override
    public long getAsLong() {
        return value;
    }
}
