// Stand-in for Minecraft's ByteTag: a byte NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ByteTag(byte value) implements NumericTag {
    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(value);
    }

    /** copy: the value never changes, so the tag itself. */
    @Override
    public ByteTag m_6426_() {
        return this;
    }

    @Override
    public long getAsLong() {
        return value;
    }
}
