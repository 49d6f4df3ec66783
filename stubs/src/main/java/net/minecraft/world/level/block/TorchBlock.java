// Stand-in for Minecraft's TorchBlock (and RedstoneTorchBlock, lit from the start): stands on the centre of the block below.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class TorchBlock extends Block {
    public TorchBlock(SoundType soundType, boolean redstone) {
        super(soundType, 0.0F, redstone ? new Property<?>[] {BlockStateProperties.f_61443_} : new Property<?>[0]);
        noCollision();
        shape(m_49796_(6, 0, 6, 10, 10, 10));
        if (redstone) {
            m_49959_(m_49966_().m_61124_(BlockStateProperties.f_61443_, true));
        }
    }

    /** canSupportCenter: the top of the block below covers its middle (a full block, a fence post...). */
    @Override
    public boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        return level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).covers(Direction.UP, 7.0 / 16, 9.0 / 16);
    }
}
