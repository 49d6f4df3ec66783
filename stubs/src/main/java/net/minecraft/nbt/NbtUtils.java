// Stand-in for Minecraft's NbtUtils: block states to NBT and back.
package net.minecraft.nbt;

import java.util.Locale;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {
    }

    /** readBlockState: the named block with the listed values; air for an unknown block, unknown values skipped. */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        Block block = tag.m_128425_("Name", Tag.TAG_STRING) ? blocks.lookup(new ResourceLocation(tag.m_128461_("Name"))) : null;
        if (block == null) {
            return Blocks.f_50016_.m_49966_();
        }
        BlockState state = block.m_49966_();
        CompoundTag properties = tag.m_128469_("Properties");
        for (Property<?> property : state.properties()) {
            if (properties.m_128441_(property.m_61708_())) {
                state = withValue(state, property, properties.m_128461_(property.m_61708_()));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        // A value that does not parse leaves the state as it was, without a log line, unlike the
        // game, which logs a warning when it skips such a value.
        T value = property.parse(text);
        return value == null ? state : state.m_61124_(property, value);
    }

    /** writeBlockState: {Name: block id, Properties: {name: value}}. */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
        if (!state.properties().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Property<?> property : state.properties()) {
                // The value is written as its toString in lower case, where the game writes the
                // name the property gives that value.
                properties.m_128359_(property.m_61708_(), state.m_61143_(property).toString().toLowerCase(Locale.ROOT));
            }
            tag.m_128365_("Properties", properties);
        }
        return tag;
    }
}
