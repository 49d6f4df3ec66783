// Stand-in for Minecraft's MapItemSavedData: the data of one map; the stand-in keeps its scale and centre.
package net.minecraft.world.level.saveddata.maps;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class MapItemSavedData extends SavedData {
    /** scale: 0 (1 block a pixel) to 4 (16 blocks a pixel). */
    public final byte f_77890_;
    /** centerX. */
    public final int f_256718_;
    /** centerZ. */
    public final int f_256789_;

    public MapItemSavedData(byte scale, int centerX, int centerZ) {
        this.f_77890_ = scale;
        this.f_256718_ = centerX;
        this.f_256789_ = centerZ;
    }

    /** load. */
    public static MapItemSavedData load(CompoundTag tag) {
        return new MapItemSavedData((byte) Math.max(0, Math.min(4, tag.m_128445_("scale"))), tag.m_128451_("xCenter"), tag.m_128451_("zCenter"));
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128344_("scale", f_77890_);
        tag.m_128405_("xCenter", f_256718_);
        tag.m_128405_("zCenter", f_256789_);
        return tag;
    }

    /** getDecorations: the markers drawn on the map (the stand-in tracks none of its own). */
    public Iterable<MapDecoration> m_164811_() {
        return List.of();
    }
}
