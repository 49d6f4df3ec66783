// Stand-in for Minecraft's DoubleTag: a double NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record DoubleTag(double value) implements NumericTag {
    /** valueOf. */
    public static DoubleTag m_128500_(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeDouble(value);
    }

    /** copy: the value never changes, so the tag itself. */
    @Override
    public DoubleTag m_6426_() {
        return this;
    }

    @Override
    public long getAsLong() {
        return (long) Math.floor(value);
    }
}
