// Stand-in for Minecraft's FloatTag: a float NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record FloatTag(float value) implements NumericTag {
    /** valueOf. */
    public static FloatTag m_128566_(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeFloat(value);
    }

    /** copy: the value never changes, so the tag itself. */
    @Override
    public FloatTag m_6426_() {
        return this;
    }

    @Override
    public long getAsLong() {
        return (long) Math.floor(value);
    }
}
