// Stand-in for Minecraft's AbstractFurnaceBlockEntity (furnace and smoker): slot 0 the input, 1 the fuel, 2 the result.
// It holds the items; the stand-in has no recipes, so nothing smelts.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    public AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 3);
    }
}
