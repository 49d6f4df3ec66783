// Stand-in for Minecraft's AirBlock.
package net.minecraft.world.level.block;

public class AirBlock extends Block {
    public AirBlock() {
        super(SoundType.STONE, 0.0F);
    }

    @Override
    public boolean isAir() {
        return true;
    }
}
