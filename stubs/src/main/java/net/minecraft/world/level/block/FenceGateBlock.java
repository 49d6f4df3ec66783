// Stand-in for Minecraft's FenceGateBlock: opens and closes with a sound when used, unless only redstone moves it.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceGateBlock extends OpenableBlock {
    private static final VoxelShape Z_SHAPE = m_49796_(0, 0, 6, 16, 16, 10);
    private static final VoxelShape X_SHAPE = m_49796_(6, 0, 0, 10, 16, 16);

    public FenceGateBlock(SoundType soundType, float hardness, boolean openByHand, SoundEvent openSound, SoundEvent closeSound) {
        super(soundType, hardness, openByHand, openSound, closeSound,
                BlockStateProperties.f_61374_, BlockStateProperties.f_61446_, BlockStateProperties.f_61448_);
    }

    /** A bar across the block along its facing's side. */
    @Override
    public VoxelShape getShape(BlockState state) {
        return state.m_61143_(BlockStateProperties.f_61374_).m_122429_() == 0 ? Z_SHAPE : X_SHAPE;
    }

    /** Closed, 1.5 blocks high (nothing jumps it); open, nothing. */
    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        return state.m_61143_(BlockStateProperties.f_61446_) ? VoxelShape.empty() : getShape(state).withHeight(1.5);
    }
}
