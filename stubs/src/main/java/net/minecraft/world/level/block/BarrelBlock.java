// Stand-in for Minecraft's BarrelBlock: a container (27 slots in its block entity) that opens with a sound.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Right click here only plays the open sound; Minecraft's barrel opens its menu, which plays the
 * sound.
 */
public class BarrelBlock extends Block implements EntityBlock {
    private final SoundEvent openSound;

    public BarrelBlock(SoundType soundType, float hardness, SoundEvent openSound) {
        super(soundType, hardness, BlockStateProperties.f_61446_);
        this.openSound = openSound;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BarrelBlockEntity(pos, state);
    }

    @Override
    public boolean use(Level level, BlockPos pos, BlockState state, Player player) {
        level.playSound(pos, openSound);
        return true;
    }
}
