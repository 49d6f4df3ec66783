// Stand-in for Minecraft's LiquidBlock (water, lava): a fluid's source block; nothing collides with it and placing replaces it.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LiquidBlock extends Block {
    private final FluidState fluid;

    public LiquidBlock(FluidState fluid) {
        super(SoundType.EMPTY, 100.0F);
        this.fluid = fluid;
        noCollision();
        replaceable();
        shape(VoxelShape.empty());
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        return fluid;
    }
}
