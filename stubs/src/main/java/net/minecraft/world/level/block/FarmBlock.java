// Stand-in for Minecraft's FarmBlock: farmland, the ground of crops, a sixteenth lower than a full block.
package net.minecraft.world.level.block;

public class FarmBlock extends Block {
    public FarmBlock(SoundType soundType, float hardness) {
        super(soundType, hardness);
        shape(m_49796_(0, 0, 0, 16, 15, 16));
    }
}
