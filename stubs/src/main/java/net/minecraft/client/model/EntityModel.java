// Stand-in for Minecraft's EntityModel: an entity's model, posed for each frame, drawn into one render type.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    /** attackTime: how far through its arm swing, 0..1. */
    public float f_102608_;
    private final Function<ResourceLocation, RenderType> renderType;

    protected EntityModel(Function<ResourceLocation, RenderType> renderType) {
        this.renderType = renderType;
    }

    /** renderType: the batch this model draws a texture with. */
    public final RenderType m_103119_(ResourceLocation texture) {
        return renderType.apply(texture);
    }

    /** setupAnim: poses the parts for the entity at this frame. */
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    /** renderToBuffer. */
    public abstract void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay,
            float red, float green, float blue, float alpha);
}
