// Stand-in for Minecraft's Property: a named block-state property and its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    /** getName. */
    public String m_61708_() {
        return name;
    }

    /** getPossibleValues. */
    public List<T> m_6908_() {
        return values;
    }

    /** The value that the text names, or null. */
    public T parse(String text) {
        for (T value : values) {
            if (value.toString().toLowerCase(java.util.Locale.ROOT).equals(text)) {
                return value;
            }
        }
        // Minecraft's getValue(String) gives Optional.empty() instead of null.
        return null;
    }
}
