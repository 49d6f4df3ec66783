// Stand-in for Minecraft's Path: the blocks a mob walks through to its target, one node each, and the next one.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

public class Path {
    private final List<BlockPos> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNode;

    public Path(List<BlockPos> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.target = target;
        this.reached = reached;
    }

    /** advance. */
    public void m_77374_() {
        nextNode++;
    }

    /** isDone. */
    public boolean m_77392_() {
        return nextNode >= nodes.size();
    }

    /** getNextNodePos. */
    public BlockPos m_77400_() {
        return nodes.get(nextNode);
    }

    /** The node after the next one, or null. */
    public BlockPos nodeAfterNext() {
        return nextNode + 1 < nodes.size() ? nodes.get(nextNode + 1) : null;
    }

    /** Whether the path ends at the target. */
    public boolean canReach() {
        return reached;
    }

    public BlockPos target() {
        return target;
    }

    @Override
    public String toString() {
        return "Path(" + nodes.size() + " nodes to " + target + (reached ? ")" : ", partial)");
    }
}
