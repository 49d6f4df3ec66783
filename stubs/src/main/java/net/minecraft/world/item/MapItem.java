// Stand-in for Minecraft's MapItem: a filled map; its number (tag "map") names its data, saved as data/map_<number>.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem extends Item {
    public MapItem() {
        super(64, 0);
    }

    /** getMapId: the number in the stack's tag, or null. */
    public static Integer m_151131_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_("map", Tag.TAG_ANY_NUMERIC) ? tag.m_128451_("map") : null;
    }

    /** getSavedData: that map's data as the level knows it, or null when there is none. */
    public static MapItemSavedData m_151128_(Integer id, Level level) {
        return id == null ? null : level.m_7489_("map_" + id);
    }
}
