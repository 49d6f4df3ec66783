// Stand-in for Minecraft's VoxelShape (and Shapes): a block's shape as boxes in block coordinates (0 to 1).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private final List<AABB> boxes;

    private VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    /** Shapes.empty. */
    public static VoxelShape empty() {
        return EMPTY;
    }

    /** Shapes.block: the full cube. */
    public static VoxelShape block() {
        return BLOCK;
    }

    /** Shapes.or: the boxes of both. */
    public static VoxelShape of(AABB... boxes) {
        return new VoxelShape(List.of(boxes));
    }

    /** Shapes.or. */
    public VoxelShape or(VoxelShape other) {
        return new VoxelShape(java.util.stream.Stream.concat(boxes.stream(), other.boxes.stream()).toList());
    }

    /** isEmpty. */
    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    /** The same boxes stretched to that height (fences and walls collide 1.5 blocks high). */
    public VoxelShape withHeight(double maxY) {
        return new VoxelShape(boxes.stream().map(b -> new AABB(b.f_82288_, b.f_82289_, b.f_82290_, b.f_82291_, maxY, b.f_82293_)).toList());
    }

    /** Whether one box reaches that face and covers the square from..to (0..1 the whole face) on it. */
    public boolean covers(Direction face, double from, double to) {
        for (AABB b : boxes) {
            boolean reaches = switch (face) {
                case UP -> b.f_82292_ >= 1.0;
                case DOWN -> b.f_82289_ <= 0.0;
                case EAST -> b.f_82291_ >= 1.0;
                case WEST -> b.f_82288_ <= 0.0;
                case SOUTH -> b.f_82293_ >= 1.0;
                case NORTH -> b.f_82290_ <= 0.0;
            };
            boolean x = face.m_122429_() != 0 || b.f_82288_ <= from && b.f_82291_ >= to;
            boolean y = face.m_122430_() != 0 || b.f_82289_ <= from && b.f_82292_ >= to;
            boolean z = face.m_122431_() != 0 || b.f_82290_ <= from && b.f_82293_ >= to;
            if (reaches && x && y && z) {
                return true;
            }
        }
        return false;
    }

    /** Whether the shape, placed at that block, overlaps the box (touching is not overlapping). */
    public boolean overlaps(BlockPos pos, AABB box) {
        for (AABB b : boxes) {
            if (b.f_82288_ + pos.m_123341_() < box.f_82291_ && b.f_82291_ + pos.m_123341_() > box.f_82288_
                    && b.f_82289_ + pos.m_123342_() < box.f_82292_ && b.f_82292_ + pos.m_123342_() > box.f_82289_
                    && b.f_82290_ + pos.m_123343_() < box.f_82293_ && b.f_82293_ + pos.m_123343_() > box.f_82290_) {
                return true;
            }
        }
        return false;
    }

    /** bounds: the smallest box around all boxes (null when empty). */
    public AABB bounds() {
        if (boxes.isEmpty()) {
            return null;
        }
        double x1 = 1, y1 = 1, z1 = 1, x2 = 0, y2 = 0, z2 = 0;
        for (AABB b : boxes) {
            x1 = Math.min(x1, b.f_82288_);
            y1 = Math.min(y1, b.f_82289_);
            z1 = Math.min(z1, b.f_82290_);
            x2 = Math.max(x2, b.f_82291_);
            y2 = Math.max(y2, b.f_82292_);
            z2 = Math.max(z2, b.f_82293_);
        }
        return new AABB(x1, y1, z1, x2, y2, z2);
    }
}
