/*
 * Saved data holding a generated flag and an origin position. markGenerated sets both and then
 * calls m_77762_, and the file round-trips through load and m_7176_.
 */
package com.melrolor.horror;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public final class PermanentMysteryData extends SavedData {

    public static final String ID = "the_world_remembers_mystery";

    private boolean generated;
    private BlockPos origin;

    public static PermanentMysteryData load(CompoundTag tag) {
        PermanentMysteryData data = new PermanentMysteryData();
        data.generated = tag.m_128471_("Generated");
        // Origin is optional and stays null when the tag lacks it.
        if (tag.m_128441_("Origin"))
            data.origin = BlockPos.m_122022_(tag.m_128454_("Origin"));
        return data;
    }

    public boolean isGenerated() {
        return generated;
    }

    public BlockPos getOrigin() {
        return origin;
    }

    public void markGenerated(BlockPos position) {
        this.generated = true;
        // Stored as the m_7949_ form of the position passed in.
        this.origin = position.m_7949_();
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("Generated", generated);
        if (origin != null) {
            // Packed into one long with m_121878_; load unpacks it with m_122022_.
            tag.m_128356_("Origin", origin.m_121878_());
        }
        return tag;
    }
}
