// Stand-in for Minecraft's Entity: position, rotation, falling and walking in the stand-in world.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId;
    private final int id = ++nextId;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.m_216335_(id * 341873128712L);
    private double x;
    private double y;
    private double z;
    private double fallSpeed;
    private float yRot;
    private float xRot;
    private boolean onGround;

    protected Entity(Level level) {
        this.level = level;
    }

    public int m_19879_() {
        return id;
    }

    /** getUUID. */
    public UUID m_20148_() {
        return uuid;
    }

    /** level(). */
    public Level m_9236_() {
        return level;
    }

    /** getName. */
    public abstract Component m_7755_();

    /** position. */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** blockPosition. */
    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    /** setPos. */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        fallSpeed = 0;
        onGround = standsOnBlock();
    }

    /** getYRot. */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot. */
    public float m_146909_() {
        return xRot;
    }

    /** setYRot. */
    public void m_146922_(float yaw) {
        this.yRot = yaw;
    }

    /** setXRot. */
    public void m_146926_(float pitch) {
        this.xRot = Math.max(-90.0F, Math.min(90.0F, pitch));
    }

    /** getLookAngle: the unit vector the entity faces; yaw 0 looks south (+z). */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** onGround. */
    public boolean m_20096_() {
        return onGround;
    }

    /** isPassenger: the stand-in has no vehicles. */
    public boolean m_20159_() {
        return false;
    }

    /** isSwimming: the stand-in world has no water yet. */
    public boolean m_6069_() {
        return false;
    }

    /** isSpectator. */
    public boolean m_5833_() {
        return false;
    }

    /** getRandom. */
    public RandomSource m_217043_() {
        return random;
    }

    /** tick: falls when nothing holds it up. */
    public void m_8119_() {
        if (standsOnBlock()) {
            onGround = true;
            fallSpeed = 0;
            return;
        }
        onGround = false;
        fallSpeed = (fallSpeed - 0.08) * 0.98;
        double floor = Math.floor(y);
        double next = y + fallSpeed;
        for (double top = floor; top >= Math.floor(next); top--) {
            if (solid(x, top - 1, z) && next <= top) {
                y = top;
                fallSpeed = 0;
                onGround = true;
                return;
            }
        }
        y = next;
    }

    /** Moves along the ground by that much, stopped by a solid block at the feet or the head. */
    protected void walk(double dx, double dz) {
        if (!solid(x + dx, y, z + dz) && !solid(x + dx, y + 1, z + dz)) {
            x += dx;
            z += dz;
        }
    }

    private boolean standsOnBlock() {
        return y == Math.floor(y) && solid(x, y - 1, z);
    }

    private boolean solid(double px, double py, double pz) {
        return level != null && !level.m_8055_(BlockPos.m_274561_(px, py, pz)).m_60795_();
    }
}
