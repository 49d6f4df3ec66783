// Stand-in for Minecraft's TrapDoorBlock: opens and closes with a sound when used, unless only redstone moves it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class TrapDoorBlock extends Block {
    private final boolean openByHand;
    private final SoundEvent openSound;
    private final SoundEvent closeSound;

    public TrapDoorBlock(SoundType soundType, float hardness, boolean openByHand, SoundEvent openSound, SoundEvent closeSound) {
        super(soundType, hardness, BlockStateProperties.f_61446_);
        this.openByHand = openByHand;
        this.openSound = openSound;
        this.closeSound = closeSound;
    }

    @Override
    public boolean use(Level level, BlockPos pos, BlockState state, Player player) {
        if (!openByHand) {
            return false;
        }
        boolean open = !state.m_61143_(BlockStateProperties.f_61446_);
        level.setBlockByHost(pos, state.m_61124_(BlockStateProperties.f_61446_, open), player.m_7755_().getString());
        level.playSound(pos, open ? openSound : closeSound);
        return true;
    }
}
