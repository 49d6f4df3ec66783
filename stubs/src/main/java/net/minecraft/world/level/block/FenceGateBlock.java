// Stand-in for Minecraft's FenceGateBlock: opens and closes with a sound when used, unless only redstone moves it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceGateBlock extends Block {
    private static final VoxelShape Z_SHAPE = m_49796_(0, 0, 6, 16, 16, 10);
    private static final VoxelShape X_SHAPE = m_49796_(6, 0, 0, 10, 16, 16);
    private final boolean openByHand;
    private final SoundEvent openSound;
    private final SoundEvent closeSound;

    public FenceGateBlock(SoundType soundType, float hardness, boolean openByHand, SoundEvent openSound, SoundEvent closeSound) {
        super(soundType, hardness, BlockStateProperties.f_61374_, BlockStateProperties.f_61446_, BlockStateProperties.f_61448_);
        this.openByHand = openByHand;
        this.openSound = openSound;
        this.closeSound = closeSound;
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

    @Override
    public boolean use(Level level, BlockPos pos, BlockState state, Player player) {
        if (!openByHand) {
            return false;
        }
        boolean open = !state.m_61143_(BlockStateProperties.f_61446_);
        level.setBlockByHost(pos, state.m_61124_(BlockStateProperties.f_61446_, open), player.m_7755_().getString());
        level.playSound(pos, open ? openSound : closeSound);
        return true;
    }
}
