// Stand-in for Minecraft's BushBlock: a plant without collision that stands only on the right ground (dirt, grass or farmland).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BushBlock extends Block {
    public BushBlock(SoundType soundType, Property<?>... properties) {
        super(soundType, 0.0F, properties);
        noCollision();
        shape(m_49796_(2, 0, 2, 14, 12, 14));
    }

    /** mayPlaceOn: the block tag #dirt (the ones in the stand-in) or farmland. */
    protected boolean mayPlaceOn(BlockState ground) {
        return ground.m_60713_(Blocks.f_50493_) || ground.m_60713_(Blocks.f_50440_) || ground.m_60713_(Blocks.f_50546_) || ground.m_60713_(Blocks.f_50093_);
    }

    @Override
    public boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        return mayPlaceOn(level.m_8055_(pos.m_7495_()));
    }
}
