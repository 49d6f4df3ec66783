// Stand-in for Minecraft's AbstractFurnaceBlock (the furnace and the smoker): lit while it burns; its items are in its
// block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class AbstractFurnaceBlock extends Block implements EntityBlock {
    public AbstractFurnaceBlock(SoundType soundType, float hardness) {
        super(soundType, hardness, BlockStateProperties.f_61374_, BlockStateProperties.f_61443_);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AbstractFurnaceBlockEntity(pos, state);
    }
}
