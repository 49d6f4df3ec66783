// Stand-in for Minecraft's LivingEntity: an entity that walks where its movement input points.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private static final double WALK_SPEED = 0.2158;
    /** xxa: strafing input, left positive. */
    public float f_20900_;
    /** zza: forward input. */
    public float f_20902_;

    protected LivingEntity(Level level) {
        super(level);
    }

    /** isFallFlying: the stand-in has no elytra. */
    public boolean m_21255_() {
        return false;
    }

    @Override
    public void m_8119_() {
        if (f_20900_ != 0 || f_20902_ != 0) {
            double yaw = Math.toRadians(m_146908_());
            double sin = Math.sin(yaw);
            double cos = Math.cos(yaw);
            double length = Math.sqrt(f_20900_ * f_20900_ + f_20902_ * f_20902_);
            double strafe = f_20900_ / length * WALK_SPEED;
            double forward = f_20902_ / length * WALK_SPEED;
            walk(strafe * cos - forward * sin, forward * cos + strafe * sin);
        }
        super.m_8119_();
    }
}
