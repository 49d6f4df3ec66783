// Stand-in for Minecraft's MapItemSavedData: the data of one map; the stand-in keeps its scale.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class MapItemSavedData extends SavedData {
    /** scale: 0 (1 block a pixel) to 4 (16 blocks a pixel). */
    public final byte f_77890_;

    public MapItemSavedData(byte scale) {
        this.f_77890_ = scale;
    }

    /** load. */
    public static MapItemSavedData load(CompoundTag tag) {
        return new MapItemSavedData((byte) Math.max(0, Math.min(4, tag.m_128445_("scale"))));
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128344_("scale", f_77890_);
        return tag;
    }
}
