// Stand-in for Minecraft's ChestBlock: a container (27 slots in its block entity) that opens with a sound.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Minecraft's shulker box, this is not an EntityBlock, so hasBlockEntity is false for its
 * states.
 */
public class ChestBlock extends Block implements EntityBlock {
    private final SoundEvent openSound;

    public ChestBlock(SoundType soundType, float hardness, SoundEvent openSound) {
        super(soundType, hardness);
        this.openSound = openSound;
        shape(m_49796_(1, 0, 1, 15, 14, 15));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    @Override
    public boolean use(Level level, BlockPos pos, BlockState state, Player player) {
        // This only plays the sound; Minecraft's chest opens its inventory screen, unless
        // something above keeps it shut.
        level.playSound(pos, openSound);
        return true;
    }
}
