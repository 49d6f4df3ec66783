// Stand-in for Minecraft's DoorBlock: two blocks high (each half follows the other); opens and closes with a sound when
// used, unless only redstone moves it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends OpenableBlock {
    /** FACING. */
    public static final DirectionProperty f_52726_ = BlockStateProperties.f_61374_;
    /** OPEN. */
    public static final BooleanProperty f_52727_ = BlockStateProperties.f_61446_;
    /** HALF. */
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.f_61401_;
    private static final VoxelShape SOUTH = m_49796_(0, 0, 0, 16, 16, 3);
    private static final VoxelShape NORTH = m_49796_(0, 0, 13, 16, 16, 16);
    private static final VoxelShape WEST = m_49796_(13, 0, 0, 16, 16, 16);
    private static final VoxelShape EAST = m_49796_(0, 0, 0, 3, 16, 16);

    public DoorBlock(SoundType soundType, float hardness, boolean openByHand, SoundEvent openSound, SoundEvent closeSound) {
        super(soundType, hardness, openByHand, openSound, closeSound, f_52726_, f_52730_, f_52727_, BlockStateProperties.f_61448_);
        m_49959_(m_49966_().m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }

    /** isWoodenDoor: a door that opens by hand. */
    public static boolean m_52817_(BlockState state) {
        return state.m_60734_() instanceof DoorBlock door && door.openByHand;
    }

    /** setOpen: opens or closes it (the other half follows) with its sound. */
    public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        setOpen(level, state, pos, open, "by the mod");
    }

    /** A panel 3/16 thick, named as in the game: its facing's when closed, turned clockwise on the (left) hinge when open. */
    @Override
    public VoxelShape getShape(BlockState state) {
        Direction side = state.m_61143_(f_52726_);
        if (state.m_61143_(f_52727_)) {
            side = side.m_122427_();
        }
        return switch (side) {
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case EAST -> EAST;
            default -> NORTH;
        };
    }

    /** The lower half stands on a sturdy top face, the upper half on its lower half. */
    @Override
    public boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        return state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? below.m_60783_(level, pos.m_7495_(), Direction.UP) : below.m_60713_(this);
    }

    /** A half copies its other half's values, and breaks without it or without ground. */
    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, Level level, BlockPos pos, BlockPos neighbourPos) {
        DoubleBlockHalf half = state.m_61143_(f_52730_);
        if (direction == (half == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN)) {
            return neighbour.m_60713_(this) && neighbour.m_61143_(f_52730_) != half ? neighbour.m_61124_(f_52730_, half) : Blocks.f_50016_.m_49966_();
        }
        return half == DoubleBlockHalf.LOWER && direction == Direction.DOWN && !canSurvive(state, level, pos) ? Blocks.f_50016_.m_49966_() : state;
    }
}
