// Stand-in for Minecraft's MapItem: a filled map; its number (tag "map") names its data, saved as data/map_<number>.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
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

    /** getSavedData: that map's data from the overworld's data storage, or null when there is none. */
    public static MapItemSavedData m_151128_(Integer id, Level level) {
        if (id == null || !(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        return serverLevel.m_7654_().m_129783_().m_8895_().m_164858_(MapItemSavedData::load, "map_" + id);
    }
}
