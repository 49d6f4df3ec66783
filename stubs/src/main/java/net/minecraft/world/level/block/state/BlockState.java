// Stand-in for Minecraft's BlockState: a block with one value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public java.util.Set<Property<?>> properties() {
        return values.keySet();
    }

    /** getBlock. */
    public Block m_60734_() {
        return block;
    }

    /** is(Block). */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** isAir. */
    public boolean m_60795_() {
        return block.isAir();
    }

    /** getSoundType. */
    public SoundType m_60827_() {
        return block.soundType();
    }

    /** hasProperty. */
    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    /** getValue. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property.m_61708_() + " as it does not exist in " + block);
        }
        return (T) value;
    }

    /** setValue: the state of the same block that differs in that one value. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        m_61143_(property);
        for (BlockState candidate : block.states()) {
            boolean same = true;
            for (Map.Entry<Property<?>, Comparable<?>> entry : values.entrySet()) {
                Object wanted = entry.getKey() == property ? value : entry.getValue();
                same &= Objects.equals(candidate.values.get(entry.getKey()), wanted);
            }
            if (same) {
                return candidate;
            }
        }
        throw new IllegalArgumentException("Cannot set property " + property.m_61708_() + " to " + value + " on " + block);
    }

    @Override
    public String toString() {
        if (values.isEmpty()) {
            return block.toString();
        }
        StringJoiner joiner = new StringJoiner(",", block + "[", "]");
        values.forEach((property, value) -> joiner.add(property.m_61708_() + "=" + value.toString().toLowerCase(java.util.Locale.ROOT)));
        return joiner.toString();
    }
}
