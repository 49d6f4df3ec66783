// Stand-in for Minecraft's ShulkerBoxBlock: a container that opens with a sound.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Use only plays its open sound here, whereas Minecraft's shulker box opens its container menu.
 */
public class ShulkerBoxBlock extends Block {
    private final SoundEvent openSound;

    public ShulkerBoxBlock(SoundType soundType, float hardness, SoundEvent openSound) {
        super(soundType, hardness);
        this.openSound = openSound;
    }

    @Override
    public boolean use(Level level, BlockPos pos, BlockState state, Player player) {
        level.playSound(pos, openSound);
        return true;
    }
}
