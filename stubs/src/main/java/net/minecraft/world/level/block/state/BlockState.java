// Stand-in for Minecraft's BlockState: a block with one value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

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

    /** is(TagKey): whether its block is in the tag. */
    public boolean m_204336_(TagKey<Block> tag) {
        return BlockTags.contains(tag, block);
    }

    /** isFaceSturdy: whether its collision shape covers that whole face, so that other blocks can rest on it. */
    public boolean m_60783_(Level level, BlockPos pos, Direction face) {
        // This tests the collision shape and ignores level and pos; Minecraft's isFaceSturdy uses
        // the block's support shape instead.
        return block.getCollisionShape(this).covers(face, 0.0, 1.0);
    }

    /** canSurvive. */
    public boolean m_60710_(Level level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    /** getFluidState. */
    public FluidState m_60819_() {
        return block.getFluidState(this);
    }

    /** canBeReplaced. */
    public boolean m_247087_() {
        return block.canBeReplaced(this);
    }

    /** getCollisionShape. */
    public VoxelShape m_60812_(Level level, BlockPos pos) {
        // This ignores level and pos and takes no collision context; in Minecraft the shape can
        // vary with the entity asking, as for powder snow.
        return block.getCollisionShape(this);
    }

    /** hasBlockEntity. */
    public boolean m_155947_() {
        return block instanceof EntityBlock;
    }

    /** getDestroySpeed: the hardness; negative for a block that can't be mined. */
    public float m_60800_(Level level, BlockPos pos) {
        return block.hardness();
    }

    /** isSolid (blocksMotion): see Block.isSolid. */
    public boolean isSolid() {
        return block.isSolid(this);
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
        // A missing property fails here with getValue's "Cannot get property" message, where
        // Minecraft's setValue says "Cannot set property".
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
