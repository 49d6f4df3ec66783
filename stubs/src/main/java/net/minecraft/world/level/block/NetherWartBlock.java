// Stand-in for Minecraft's NetherWartBlock: a plant that stands only on soul sand (not in the stand-in).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class NetherWartBlock extends BushBlock {
    public NetherWartBlock(SoundType soundType) {
        super(soundType);
    }

    @Override
    protected boolean mayPlaceOn(BlockState ground) {
        return false;
    }
}
