// Stand-in for Minecraft's LadderBlock: a thin panel hung on the sturdy side of the block behind it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LadderBlock extends Block {
    /** FACING: the way it faces, away from the block it hangs on. */
    public static final DirectionProperty f_54337_ = BlockStateProperties.f_61374_;
    private static final VoxelShape EAST = m_49796_(0, 0, 0, 3, 16, 16);
    private static final VoxelShape WEST = m_49796_(13, 0, 0, 16, 16, 16);
    private static final VoxelShape SOUTH = m_49796_(0, 0, 0, 16, 16, 3);
    private static final VoxelShape NORTH = m_49796_(0, 0, 13, 16, 16, 16);

    public LadderBlock(SoundType soundType, float hardness) {
        // Facing is the only property here, whereas Minecraft's ladder also has a waterlogged
        // property.
        super(soundType, hardness, f_54337_);
    }

    @Override
    public VoxelShape getShape(BlockState state) {
        return switch (state.m_61143_(f_54337_)) {
            case EAST -> EAST;
            case WEST -> WEST;
            case SOUTH -> SOUTH;
            default -> NORTH;
        };
    }

    @Override
    public boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        Direction facing = state.m_61143_(f_54337_);
        BlockPos wall = pos.m_121945_(facing.m_122424_());
        return level.m_8055_(wall).m_60783_(level, wall, facing);
    }
}
