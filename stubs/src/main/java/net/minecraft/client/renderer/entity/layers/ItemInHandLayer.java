// Stand-in for Minecraft's ItemInHandLayer: the items in a humanoid's hands, held at the end of each arm (the main
// hand is the right one).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public class ItemInHandLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private final ItemInHandRenderer itemInHandRenderer;

    public ItemInHandLayer(RenderLayerParent<T, M> renderer, ItemInHandRenderer itemInHandRenderer) {
        super(renderer);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // The main hand always goes on the right arm; Minecraft puts it on the entity's main arm,
        // the left one for left-handed entities.
        renderArmWithItem(entity, entity.m_21205_(), false, poseStack, buffers, light);
        renderArmWithItem(entity, entity.m_21206_(), true, poseStack, buffers, light);
    }

    private void renderArmWithItem(T entity, ItemStack stack, boolean leftHand, PoseStack poseStack, MultiBufferSource buffers, int light) {
        if (stack.m_41619_()) {
            return;
        }
        poseStack.m_85836_();
        (leftHand ? m_117386_().f_102812_ : m_117386_().f_102811_).m_104299_(poseStack);
        poseStack.m_252781_(new Quaternionf().rotationX((float) -Math.PI / 2.0F).rotateY((float) Math.PI));
        poseStack.m_252880_((leftHand ? -1.0F : 1.0F) / 16.0F, 0.125F, -0.625F);
        itemInHandRenderer.renderItem(entity, stack, leftHand, poseStack, buffers, light);
        poseStack.m_85849_();
    }
}
