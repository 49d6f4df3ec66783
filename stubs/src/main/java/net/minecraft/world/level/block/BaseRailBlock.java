// Stand-in for Minecraft's BaseRailBlock (rail, powered rail): a flat track on a sturdy top face.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BaseRailBlock extends Block {
    public BaseRailBlock(SoundType soundType, float hardness, Property<?>... properties) {
        super(soundType, hardness, properties);
        noCollision();
        shape(m_49796_(0, 0, 0, 16, 2, 16));
    }

    /** canSupportRigidBlock below. */
    @Override
    public boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        return level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
    }
}
