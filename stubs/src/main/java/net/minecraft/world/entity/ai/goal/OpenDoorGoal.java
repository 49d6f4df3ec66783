// Stand-in for Minecraft's OpenDoorGoal: a mob that may open doors opens a closed wooden door on its path when it
// comes to it, and (if it closes doors) shuts it again once through.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.pathfinder.Path;

public class OpenDoorGoal extends Goal {
    private final Mob mob;
    private final boolean closeDoor;
    private BlockPos door;
    private int forgetTime;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
        this.closeDoor = closeDoor;
    }

    @Override
    public boolean m_8036_() {
        Path path = mob.m_21573_().m_26570_();
        if (!(mob.m_21573_() instanceof GroundPathNavigation ground) || !ground.canOpenDoors() || path == null || path.m_77392_()) {
            return false;
        }
        for (BlockPos node : new BlockPos[] {path.m_77400_(), path.nodeAfterNext()}) {
            if (node != null && isWoodenDoor(node) && mob.m_20275_(node.m_123341_() + 0.5, mob.m_20186_(), node.m_123343_() + 0.5) < 2.25) {
                door = node;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_8045_() {
        // Unlike the real goal, which also ends once the mob has walked past the door, this keeps
        // the door open until the 20-tick timer runs out and only then closes it in stop.
        return closeDoor && forgetTime > 0;
    }

    @Override
    public void m_8056_() {
        forgetTime = 20;
        setOpen(true);
    }

    @Override
    public void m_8041_() {
        if (closeDoor) {
            setOpen(false);
        }
    }

    @Override
    public void m_8037_() {
        forgetTime--;
    }

    private boolean isWoodenDoor(BlockPos pos) {
        BlockState state = mob.m_9236_().m_8055_(pos);
        return state.m_60734_() instanceof DoorBlock && DoorBlock.m_52817_(state);
    }

    private void setOpen(boolean open) {
        BlockState state = mob.m_9236_().m_8055_(door);
        if (state.m_60734_() instanceof DoorBlock block && DoorBlock.m_52817_(state) && state.m_61143_(BlockStateProperties.f_61446_) != open) {
            block.m_153165_(mob, mob.m_9236_(), state, door, open);
        }
    }
}
