// Stand-in for Blaze3D's PoseStack: a stack of transforms, each a position matrix and the matching normal matrix.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** translate(double). */
    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    /** translate(float). */
    public void m_252880_(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    /** scale: the normals keep their length, and flip with an odd number of negative factors. */
    public void m_85841_(float x, float y, float z) {
        Pose last = poses.getLast();
        last.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0.0F) {
                last.normal.scale(-1.0F);
            }
            return;
        }
        float cube = (float) Math.cbrt(x * y * z);
        last.normal.scale(cube / x, cube / y, cube / z);
    }

    /** mulPose: rotates the top transform. */
    public void m_252781_(Quaternionf rotation) {
        Pose last = poses.getLast();
        last.pose.rotate(rotation);
        last.normal.rotate(rotation);
    }

    /** pushPose: a copy of the top transform on top. */
    public void m_85836_() {
        Pose last = poses.getLast();
        poses.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    /** popPose. */
    public void m_85849_() {
        if (poses.size() == 1) {
            throw new IllegalStateException("popPose with nothing pushed");
        }
        poses.removeLast();
    }

    /** last: the top transform. */
    public Pose m_85850_() {
        return poses.getLast();
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** pose: the position matrix. */
        public Matrix4f m_252922_() {
            return pose;
        }

        /** normal: the normal matrix. */
        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
