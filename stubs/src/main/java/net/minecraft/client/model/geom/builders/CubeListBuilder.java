// Stand-in for Minecraft's CubeListBuilder: the boxes of one model part, each at a texture offset.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    final List<Box> boxes = new ArrayList<>();
    private int texU;
    private int texV;
    private boolean mirror;

    /** create. */
    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    /** texOffs. */
    public CubeListBuilder m_171514_(int u, int v) {
        texU = u;
        texV = v;
        return this;
    }

    /** mirror. */
    public CubeListBuilder m_171480_() {
        mirror = true;
        return this;
    }

    /** addBox. */
    public CubeListBuilder m_171488_(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
        boxes.add(new Box(texU, texV, mirror, new float[] {x, y, z, width, height, depth}, grow));
        return this;
    }

    record Box(int texU, int texV, boolean mirror, float[] shape, CubeDeformation grow) {
        ModelPart.Cube bake(int texWidth, int texHeight) {
            return new ModelPart.Cube(texU, texV, shape[0], shape[1], shape[2], shape[3], shape[4], shape[5],
                    grow.growX, grow.growY, grow.growZ, mirror, texWidth, texHeight);
        }
    }
}
