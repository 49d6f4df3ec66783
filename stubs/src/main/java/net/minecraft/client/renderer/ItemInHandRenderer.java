// Stand-in for Minecraft's ItemInHandRenderer: draws an item held by an entity, as its sprite (a quad, front and
// back; a block item with its block's texture).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class ItemInHandRenderer {
    /** renderItem, in the hand's pose. */
    public void renderItem(LivingEntity entity, ItemStack stack, boolean leftHand, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Unlike Minecraft's ItemInHandRenderer, which hands the stack to its ItemRenderer to draw
        // the item's baked model, this stub draws one flat textured square, with no display
        // context.
        ResourceLocation item = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (stack.m_41619_() || item == null) {
            return;
        }
        String folder = stack.m_41720_() instanceof BlockItem ? "textures/block/" : "textures/item/";
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110452_(new ResourceLocation(item.m_135827_(), folder + item.m_135815_() + ".png")));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        float[][] corners = {{-0.25F, -0.25F}, {0.25F, -0.25F}, {0.25F, 0.25F}, {-0.25F, 0.25F}};
        for (int side = 1; side >= -1; side -= 2) {
            for (int i = 0; i < 4; i++) {
                float[] corner = corners[side > 0 ? i : 3 - i];
                consumer.m_252986_(pose, corner[0], corner[1], 0.0F).m_6122_(255, 255, 255, 255)
                        .m_7421_(corner[0] + 0.5F, 0.5F - corner[1]).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                        .m_252939_(normal, 0.0F, 0.0F, side).m_5752_();
            }
        }
    }
}
