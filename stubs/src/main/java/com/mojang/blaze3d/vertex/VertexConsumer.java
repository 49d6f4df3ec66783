// Stand-in for Blaze3D's VertexConsumer: takes vertices one element at a time, each ended by endVertex.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    /** vertex(double): the position. */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color(int). */
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    /** uv: the texture coordinates. */
    VertexConsumer m_7421_(float u, float v);

    /** overlayCoords(int, int). */
    VertexConsumer m_7122_(int u, int v);

    /** uv2(int, int): the light map coordinates. */
    VertexConsumer m_7120_(int u, int v);

    /** normal(float). */
    VertexConsumer m_5601_(float x, float y, float z);

    /** endVertex. */
    void m_5752_();

    /** vertex(Matrix4f, float, float, float): the point moved by the pose. */
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f point = pose.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(point.x(), point.y(), point.z());
    }

    /** normal(Matrix3f, float, float, float): the normal turned by the pose. */
    default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
        Vector3f turned = normal.transform(new Vector3f(x, y, z));
        return m_5601_(turned.x(), turned.y(), turned.z());
    }

    /** overlayCoords(packed). */
    default VertexConsumer m_86008_(int packed) {
        return m_7122_(packed & 0xFFFF, packed >> 16 & 0xFFFF);
    }

    /** uv2(packed). */
    default VertexConsumer m_85969_(int packed) {
        return m_7120_(packed & 0xFFFF, packed >> 16 & 0xFFFF);
    }
}
