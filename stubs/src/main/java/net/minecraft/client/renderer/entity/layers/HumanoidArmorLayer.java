// Stand-in for Minecraft's HumanoidArmorLayer: the armour a humanoid wears, drawn on a slightly larger copy of its
// model. An item counts as armour for the slot its name ends with (_helmet, _chestplate, _leggings, _boots).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private final A innerModel;
    private final A outerModel;

    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel, ModelManager modelManager) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        renderArmorPiece(poseStack, buffers, entity, EquipmentSlot.CHEST, "_chestplate", light);
        renderArmorPiece(poseStack, buffers, entity, EquipmentSlot.LEGS, "_leggings", light);
        renderArmorPiece(poseStack, buffers, entity, EquipmentSlot.FEET, "_boots", light);
        renderArmorPiece(poseStack, buffers, entity, EquipmentSlot.HEAD, "_helmet", light);
    }

    private void renderArmorPiece(PoseStack poseStack, MultiBufferSource buffers, T entity, EquipmentSlot slot, String suffix, int light) {
        ItemStack stack = entity.m_6844_(slot);
        ResourceLocation item = stack.m_41619_() ? null : BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        // Armour is picked by the item's path suffix, where Minecraft requires an ArmorItem for
        // that slot.
        if (item == null || !item.m_135815_().endsWith(suffix)) {
            return;
        }
        boolean legs = slot == EquipmentSlot.LEGS;
        A model = legs ? innerModel : outerModel;
        m_117386_().m_102872_(model);
        model.m_8009_(false);
        List<ModelPart> shown = switch (slot) {
            case HEAD -> List.of(model.f_102808_, model.f_102809_);
            case CHEST -> List.of(model.f_102810_, model.f_102811_, model.f_102812_);
            case LEGS -> List.of(model.f_102810_, model.f_102813_, model.f_102814_);
            default -> List.of(model.f_102813_, model.f_102814_);
        };
        shown.forEach(part -> part.f_104207_ = true);
        String material = item.m_135815_().substring(0, item.m_135815_().length() - suffix.length()).replace("golden", "gold");
        // The texture comes from the path prefix; Minecraft uses the armour material or Forge's
        // armour texture hook, and also draws leather dye overlays, trims and enchantment glint,
        // which this stub skips.
        ResourceLocation texture = new ResourceLocation(item.m_135827_(), "textures/models/armor/" + material + "_layer_" + (legs ? 2 : 1) + ".png");
        model.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110431_(texture)), light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
