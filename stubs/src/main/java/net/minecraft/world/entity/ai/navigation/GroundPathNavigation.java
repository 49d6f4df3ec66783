// Stand-in for Minecraft's GroundPathNavigation: paths on foot in a straight line toward the target, block by block:
// level ground, up one block, or down at most three; the path ends before anything it can't pass (a wall, a closed
// door unless it may open doors, lava), or at the mob's follow range.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.Path;

public class GroundPathNavigation extends PathNavigation {
    private boolean canOpenDoors;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** setCanOpenDoors: its paths go through closed wooden doors. */
    public void m_26477_(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public boolean canOpenDoors() {
        return canOpenDoors;
    }

    @Override
    protected Path createPath(double x, double y, double z, int accuracy) {
        if (level == null) {
            return null;
        }
        BlockPos target = BlockPos.m_274561_(x, y, z);
        AttributeInstance range = mob.m_21051_(Attributes.f_22277_);
        double maxDistance = range == null ? 16.0 : range.m_22135_();
        BlockPos at = mob.m_20183_();
        List<BlockPos> nodes = new ArrayList<>(List.of(at));
        double fromX = mob.m_20185_();
        double fromZ = mob.m_20189_();
        double dx = target.m_123341_() + 0.5 - fromX;
        double dz = target.m_123343_() + 0.5 - fromZ;
        double length = Math.sqrt(dx * dx + dz * dz);
        int steps = (int) Math.ceil(Math.min(length, maxDistance) / 0.25);
        for (int step = 1; step <= steps && !reached(at, target, accuracy); step++) {
            double t = step * 0.25 / Math.max(length, 1.0E-6);
            BlockPos column = BlockPos.m_274561_(fromX + dx * Math.min(t, 1.0), at.m_123342_(), fromZ + dz * Math.min(t, 1.0));
            if (column.m_123341_() == at.m_123341_() && column.m_123343_() == at.m_123343_()) {
                continue;
            }
            BlockPos next = stepInto(at, column);
            if (next == null) {
                break;
            }
            nodes.add(next);
            at = next;
        }
        return new Path(nodes, target, reached(at, target, accuracy));
    }

    private static boolean reached(BlockPos at, BlockPos target, int accuracy) {
        return Math.abs(at.m_123341_() - target.m_123341_()) + Math.abs(at.m_123343_() - target.m_123343_()) <= accuracy
                && Math.abs(at.m_123342_() - target.m_123342_()) <= Math.max(1, accuracy);
    }

    /** Where the feet go in that column coming from a block: level, one up, or down to three; null when it can't. */
    private BlockPos stepInto(BlockPos from, BlockPos column) {
        BlockPos level = new BlockPos(column.m_123341_(), from.m_123342_(), column.m_123343_());
        if (open(level) && open(level.m_7494_())) {
            for (int drop = 0; drop <= 3; drop++) {
                BlockPos feet = level.m_6625_(drop);
                if (!open(feet)) {
                    return null;
                }
                if (standable(feet)) {
                    return feet;
                }
            }
            return null;
        }
        BlockPos up = level.m_7494_();
        return standable(up) && open(up) && open(up.m_7494_()) && open(from.m_6630_(2)) ? up : null;
    }

    private boolean open(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60819_() == FluidState.LAVA) {
            return false;
        }
        return state.m_60812_(level, pos).m_83281_() || canOpenDoors && state.m_60734_() instanceof DoorBlock && DoorBlock.m_52817_(state);
    }

    private boolean standable(BlockPos feet) {
        BlockPos below = feet.m_7495_();
        BlockState ground = level.m_8055_(below);
        return !ground.m_60812_(level, below).m_83281_() && !(ground.m_60734_() instanceof DoorBlock);
    }
}
