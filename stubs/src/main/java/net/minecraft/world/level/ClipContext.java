// Stand-in for Minecraft's ClipContext: a ray from one point to another (the stand-in's rays stop at any non-air block).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    /** getFrom. */
    public Vec3 m_45702_() {
        return from;
    }

    /** getTo. */
    public Vec3 m_45693_() {
        return to;
    }

    /** Block: which block shapes stop the ray. */
    public enum Block {
        COLLIDER
    }

    /** Fluid: which fluids stop the ray. */
    public enum Fluid {
        NONE
    }
}
