// Stand-in for Minecraft's BedBlock: a bed (one block here, 9/16 high) that a player lies down in at night.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BedBlock extends Block {
    public BedBlock(SoundType soundType, float hardness) {
        super(soundType, hardness);
        shape(m_49796_(0, 0, 0, 16, 9, 16));
    }

    /** The player sleeps in it at night (or in a thunderstorm); by day the action bar says why not. */
    @Override
    public boolean use(Level level, BlockPos pos, BlockState state, Player player) {
        if (level instanceof ServerLevel server && player instanceof ServerPlayer sleeper && !sleeper.m_5803_()) {
            if (!server.m_46462_()) {
                sleeper.m_240418_(Component.m_237113_("You can sleep only at night or during thunderstorms"), true);
            } else {
                sleeper.startSleeping(pos);
            }
        }
        return true;
    }
}
