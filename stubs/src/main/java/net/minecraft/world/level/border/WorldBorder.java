// Stand-in for Minecraft's WorldBorder: the default border, 29999984 blocks from the centre each way.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final double HALF_SIZE = 29_999_984.0;

    /** isWithinBounds(BlockPos). */
    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > -HALF_SIZE && pos.m_123341_() < HALF_SIZE && pos.m_123343_() + 1 > -HALF_SIZE && pos.m_123343_() < HALF_SIZE;
    }
}
