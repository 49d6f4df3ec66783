// Stand-in for Minecraft's AirBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.VoxelShape;

public class AirBlock extends Block {
    public AirBlock() {
        super(SoundType.STONE, 0.0F);
        noCollision();
        replaceable();
        shape(VoxelShape.empty());
    }

    @Override
    public boolean isAir() {
        return true;
    }
}
