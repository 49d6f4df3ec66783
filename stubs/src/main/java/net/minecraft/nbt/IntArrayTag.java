// Stand-in for Minecraft's IntArrayTag: an array of ints (a UUID is kept as four).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] values;

    /**
     * Package-private here, while Minecraft's IntArrayTag constructor taking an int array is
     * public.
     */
    IntArrayTag(int[] values) {
        this.values = values;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(values.length);
        for (int value : values) {
            output.writeInt(value);
        }
    }

    /** copy. */
    @Override
    public IntArrayTag m_6426_() {
        return new IntArrayTag(values.clone());
    }

    int[] values() {
        return values;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IntArrayTag array && Arrays.equals(values, array.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }
}
