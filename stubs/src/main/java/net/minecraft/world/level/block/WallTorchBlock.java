// Stand-in for Minecraft's WallTorchBlock: a torch on the sturdy side of the block behind it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class WallTorchBlock extends Block {
    public WallTorchBlock(SoundType soundType) {
        super(soundType, 0.0F, BlockStateProperties.f_61374_);
        noCollision();
        // This is one centred shape for all facings; Minecraft's wall torch sits against its wall,
        // so its shape follows the facing.
        shape(m_49796_(5.5, 3, 5.5, 10.5, 13, 10.5));
    }

    @Override
    public boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
        BlockPos wall = pos.m_121945_(facing.m_122424_());
        return level.m_8055_(wall).m_60783_(level, wall, facing);
    }
}
