// Stand-in for Minecraft's Level: the blocks of one dimension over a flat terrain, its clock and random.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import standin.HostLog;

public abstract class Level {
    /** OVERWORLD. */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    /** NETHER. */
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    /** END. */
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    public static final int GRASS_Y = 63;

    /** random. */
    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> placed = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, long seed) {
        this.dimension = dimension;
        this.f_46441_ = RandomSource.m_216335_(seed ^ dimension.m_135782_().hashCode());
    }

    /** dimension. */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getGameTime. */
    public abstract long m_46467_();

    /** players. */
    public abstract List<? extends Player> m_6907_();

    /** isLoaded: the whole build height is loaded. */
    public boolean m_46805_(BlockPos pos) {
        return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y;
    }

    /** getBlockState: what was placed there, or the flat terrain (only the overworld has one). */
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = placed.get(pos);
        if (state != null) {
            return state;
        }
        int y = pos.m_123342_();
        if (dimension != f_46428_ || y < MIN_Y || y > GRASS_Y) {
            return Blocks.f_50016_.m_49966_();
        }
        Block block = y == MIN_Y ? Blocks.BEDROCK : y < GRASS_Y - 3 ? Blocks.f_50069_ : y < GRASS_Y ? Blocks.f_50493_ : Blocks.f_50440_;
        return block.m_49966_();
    }

    /** Sets a block as the host's commands and a player's hand do, and logs it. */
    public void setBlockByHost(BlockPos pos, BlockState state, String cause) {
        if (!m_46805_(pos)) {
            return;
        }
        placed.put(pos.m_7949_(), state);
        HostLog.line("block", dimension.m_135782_().m_135815_() + " " + pos + " = " + state + " (" + cause + ")");
    }

    /** A sound at that block for every player within 16 blocks. */
    public void playSound(BlockPos pos, SoundEvent sound) {
        Vec3 at = Vec3.m_82512_(pos);
        for (Player player : m_6907_()) {
            if (player.m_20182_().m_82557_(at) <= 256.0) {
                HostLog.line("sound -> " + player.m_7755_().getString(), sound + " at " + pos);
            }
        }
    }
}
