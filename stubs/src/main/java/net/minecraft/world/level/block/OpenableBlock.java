// Part of the stand-in's blocks: what doors, trapdoors and fence gates share: a hand opens and closes them with their
// sounds, unless only redstone moves them.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

abstract class OpenableBlock extends Block {
    final boolean openByHand;
    private final SoundEvent openSound;
    private final SoundEvent closeSound;

    OpenableBlock(SoundType soundType, float hardness, boolean openByHand, SoundEvent openSound, SoundEvent closeSound,
            Property<?>... properties) {
        super(soundType, hardness, properties);
        this.openByHand = openByHand;
        this.openSound = openSound;
        this.closeSound = closeSound;
    }

    /** Opens or closes it with its sound; nothing when it already is. */
    void setOpen(Level level, BlockState state, BlockPos pos, boolean open, String cause) {
        if (state.m_60713_(this) && state.m_61143_(BlockStateProperties.f_61446_) != open) {
            level.setBlock(pos, state.m_61124_(BlockStateProperties.f_61446_, open), 10, cause);
            level.playSound(pos, open ? openSound : closeSound);
        }
    }

    @Override
    public boolean use(Level level, BlockPos pos, BlockState state, Player player) {
        if (!openByHand) {
            return false;
        }
        setOpen(level, state, pos, !state.m_61143_(BlockStateProperties.f_61446_), player.m_7755_().getString());
        return true;
    }
}
