// Stand-in for Minecraft's IntegerProperty: a block-state property over a range of whole numbers.
package net.minecraft.world.level.block.state.properties;

import java.util.stream.IntStream;

public final class IntegerProperty extends Property<Integer> {
    private IntegerProperty(String name, int min, int max) {
        super(name, IntStream.rangeClosed(min, max).boxed().toList());
    }

    /** create: min to max, both included. */
    public static IntegerProperty m_61631_(String name, int min, int max) {
        if (min < 0 || max <= min) {
            throw new IllegalArgumentException("Bad range " + min + ".." + max + " for " + name);
        }
        return new IntegerProperty(name, min, max);
    }
}
