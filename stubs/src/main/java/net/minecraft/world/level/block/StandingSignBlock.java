// Stand-in for Minecraft's StandingSignBlock: a sign on a post, turned in sixteenths of a circle; its text is in its block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class StandingSignBlock extends Block implements EntityBlock {
    /** ROTATION: 0 (facing south) to 15. */
    public static final IntegerProperty f_56987_ = IntegerProperty.m_61631_("rotation", 0, 15);

    public StandingSignBlock(SoundType soundType, float hardness) {
        super(soundType, hardness, f_56987_);
        noCollision();
        shape(m_49796_(4, 0, 4, 12, 16, 12));
    }

    /** Stands on a solid block. */
    @Override
    public boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        return level.m_8055_(pos.m_7495_()).isSolid();
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SignBlockEntity(pos, state);
    }
}
