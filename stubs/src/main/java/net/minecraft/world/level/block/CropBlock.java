// Stand-in for Minecraft's CropBlock: a plant of farmland that grows through ages 0 to 7.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CropBlock extends BushBlock {
    public CropBlock(SoundType soundType) {
        super(soundType, BlockStateProperties.f_61409_);
    }

    @Override
    protected boolean mayPlaceOn(BlockState ground) {
        return ground.m_60713_(Blocks.f_50093_);
    }

    /** Two sixteenths higher with each age. */
    @Override
    public VoxelShape getShape(BlockState state) {
        return m_49796_(0, 0, 0, 16, 2 + 2 * state.m_61143_(BlockStateProperties.f_61409_), 16);
    }
}
