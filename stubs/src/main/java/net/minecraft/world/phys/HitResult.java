// Stand-in for Minecraft's HitResult: where a ray ended and what it hit.
package net.minecraft.world.phys;

public abstract class HitResult {
    /** location. */
    protected final Vec3 f_82445_;

    protected HitResult(Vec3 location) {
        this.f_82445_ = location;
    }

    /** getType. */
    public abstract Type m_6662_();

    /** getLocation. */
    public Vec3 m_82450_() {
        return f_82445_;
    }

    /** Type: nothing, a block or an entity. */
    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
