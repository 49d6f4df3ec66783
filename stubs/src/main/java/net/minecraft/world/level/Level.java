// Stand-in for Minecraft's Level: the blocks of one dimension over a flat terrain, its clock and random.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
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

    /** getMinBuildHeight. */
    public int m_141937_() {
        return MIN_Y;
    }

    /** getMaxBuildHeight. */
    public int m_151558_() {
        return MAX_Y;
    }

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

    /** getHeight: the y just above the highest non-air block of that column (MIN_Y for an empty one). */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    /** getHeightmapPos: the position just above the highest non-air block of that column. */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /** clip: walks the ray block by block; the first non-air block stops it, else a miss at its end. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        Vec3 d = to.m_82546_(from);
        int x = Mth.m_14107_(from.f_82479_);
        int y = Mth.m_14107_(from.f_82480_);
        int z = Mth.m_14107_(from.f_82481_);
        BlockPos start = new BlockPos(x, y, z);
        if (!m_8055_(start).m_60795_() && d.m_82556_() >= 1.0E-7) {
            Direction facing = Direction.m_122372_((float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_);
            return new BlockHitResult(from.m_82549_(d.m_82490_(0.001)), facing.m_122424_(), start, true);
        }
        int stepX = (int) Math.signum(d.f_82479_);
        int stepY = (int) Math.signum(d.f_82480_);
        int stepZ = (int) Math.signum(d.f_82481_);
        double deltaX = stepX / d.f_82479_;
        double deltaY = stepY / d.f_82480_;
        double deltaZ = stepZ / d.f_82481_;
        double nextX = stepX == 0 ? Double.POSITIVE_INFINITY : deltaX * (stepX > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x);
        double nextY = stepY == 0 ? Double.POSITIVE_INFINITY : deltaY * (stepY > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y);
        double nextZ = stepZ == 0 ? Double.POSITIVE_INFINITY : deltaZ * (stepZ > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z);
        while (true) {
            double t;
            Direction face;
            if (nextX <= nextY && nextX <= nextZ) {
                t = nextX;
                x += stepX;
                nextX += deltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (nextY <= nextZ) {
                t = nextY;
                y += stepY;
                nextY += deltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = nextZ;
                z += stepZ;
                nextZ += deltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (!(t <= 1.0)) {
                break;
            }
            BlockPos pos = new BlockPos(x, y, z);
            if (!m_8055_(pos).m_60795_()) {
                return new BlockHitResult(from.m_82549_(d.m_82490_(t)), face, pos, false);
            }
        }
        Vec3 back = from.m_82546_(to);
        return BlockHitResult.m_82426_(to, Direction.m_122372_((float) back.f_82479_, (float) back.f_82480_, (float) back.f_82481_), BlockPos.m_274446_(to));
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
