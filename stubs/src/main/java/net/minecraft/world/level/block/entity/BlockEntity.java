// Stand-in for Minecraft's BlockEntity: the data a block keeps beside its state (sign text, container slots).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockPos pos;
    private BlockState state;
    private Level level;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos.m_7949_();
        this.state = state;
    }

    /** getBlockPos. */
    public BlockPos m_58899_() {
        return pos;
    }

    /** getBlockState. */
    public BlockState m_58900_() {
        return state;
    }

    /** getLevel: null until the level holds it. */
    public Level m_58904_() {
        return level;
    }

    /** setChanged: the stand-in keeps every block entity in memory, so there is nothing to mark. */
    public void m_6596_() {
    }

    /** The level took it in (setLevel). */
    public void setLevel(Level level) {
        this.level = level;
    }

    /** Its block changed to another state of the same block (setBlockState). */
    public void setBlockState(BlockState state) {
        this.state = state;
    }
}
