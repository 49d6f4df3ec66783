// Stand-in for Minecraft's NumericTag: a number tag, readable as any number type.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    /** The value, widened to a long (narrowed by a cast for int and byte). */
    long getAsLong();
}
