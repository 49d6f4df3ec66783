// Stand-in for Minecraft's TrapDoorBlock: opens and closes with a sound when used, unless only redstone moves it.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TrapDoorBlock extends OpenableBlock {
    private static final VoxelShape BOTTOM = m_49796_(0, 0, 0, 16, 3, 16);
    private static final VoxelShape NORTH_OPEN = m_49796_(0, 0, 13, 16, 16, 16);
    private static final VoxelShape SOUTH_OPEN = m_49796_(0, 0, 0, 16, 16, 3);
    private static final VoxelShape WEST_OPEN = m_49796_(13, 0, 0, 16, 16, 16);
    private static final VoxelShape EAST_OPEN = m_49796_(0, 0, 0, 3, 16, 16);

    public TrapDoorBlock(SoundType soundType, float hardness, boolean openByHand, SoundEvent openSound, SoundEvent closeSound) {
        super(soundType, hardness, openByHand, openSound, closeSound,
                BlockStateProperties.f_61374_, BlockStateProperties.f_61446_, BlockStateProperties.f_61448_);
    }

    /** A bottom slab 3/16 high when closed; upright against the side its facing looks away from when open. */
    @Override
    public VoxelShape getShape(BlockState state) {
        if (!state.m_61143_(BlockStateProperties.f_61446_)) {
            return BOTTOM;
        }
        return switch (state.m_61143_(BlockStateProperties.f_61374_)) {
            case SOUTH -> SOUTH_OPEN;
            case WEST -> WEST_OPEN;
            case EAST -> EAST_OPEN;
            default -> NORTH_OPEN;
        };
    }
}
