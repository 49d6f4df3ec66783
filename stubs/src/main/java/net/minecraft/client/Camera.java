// Stand-in for Minecraft's Camera: where a frame is seen from: the camera entity's eyes, or behind or before it.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private final Quaternionf rotation = new Quaternionf();
    private Vec3 position = Vec3.f_82478_;
    private Entity entity;
    private boolean detached;
    private float xRot;
    private float yRot;

    /** setup: at the entity's eyes between its last and present place, 4 blocks back in third person (turned round when mirrored). */
    public void m_90575_(Level level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        yRot = entity.m_146908_() + (mirrored ? 180.0F : 0.0F);
        xRot = mirrored ? -entity.m_146909_() : entity.m_146909_();
        rotation.rotationYXZ(-yRot * ((float) Math.PI / 180.0F), xRot * ((float) Math.PI / 180.0F), 0.0F);
        position = new Vec3(Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()) + entity.m_20192_(),
                Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()));
        if (detached) {
            double pitch = Math.toRadians(xRot);
            double yaw = Math.toRadians(-yRot);
            Vec3 look = new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
            position = position.m_82546_(look.m_82490_(4.0));
        }
    }

    /** getPosition. */
    public Vec3 m_90583_() {
        return position;
    }

    /** getEntity. */
    public Entity m_90592_() {
        return entity;
    }

    /** isDetached: third person. */
    public boolean m_90594_() {
        return detached;
    }

    /** getXRot. */
    public float m_90589_() {
        return xRot;
    }

    /** getYRot. */
    public float m_90590_() {
        return yRot;
    }

    /** rotation. */
    public Quaternionf m_253121_() {
        return rotation;
    }
}
