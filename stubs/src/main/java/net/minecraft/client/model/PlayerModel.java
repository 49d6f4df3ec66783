// Stand-in for Minecraft's PlayerModel: the humanoid model with the skin's second layer (jacket, sleeves,
// trouser legs), wide or slim arms, on a 64x64 skin (no cape or ears: the stand-in draws neither).
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /** leftSleeve. */
    public final ModelPart f_103374_;
    /** rightSleeve. */
    public final ModelPart f_103375_;
    /** leftPants. */
    public final ModelPart f_103376_;
    /** rightPants. */
    public final ModelPart f_103377_;
    /** jacket. */
    public final ModelPart f_103378_;

    /**
     * This stub ignores the slim flag. Minecraft's PlayerModel keeps it so that translateToHand
     * shifts a slim arm half a pixel sideways before placing the held item.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root, RenderType::m_110473_);
        f_103374_ = root.m_171324_("left_sleeve");
        f_103375_ = root.m_171324_("right_sleeve");
        f_103376_ = root.m_171324_("left_pants");
        f_103377_ = root.m_171324_("right_pants");
        f_103378_ = root.m_171324_("jacket");
    }

    /** createMesh: the player's boxes, the arms 3 (slim) or 4 pixels wide. */
    public static MeshDefinition m_170825_(CubeDeformation grow, boolean slim) {
        MeshDefinition mesh = HumanoidModel.m_170681_(grow, 0.0F);
        PartDefinition root = mesh.m_171576_();
        CubeDeformation outer = grow.m_171469_(0.25F);
        float armWidth = slim ? 3.0F : 4.0F;
        float armY = slim ? 2.5F : 2.0F;
        root.m_171599_("left_arm", box(32, 48, false, -1, -2, -2, armWidth, 12, 4, grow), PartPose.m_171419_(5, armY, 0));
        root.m_171599_("right_arm", box(40, 16, false, 1 - armWidth, -2, -2, armWidth, 12, 4, grow), PartPose.m_171419_(-5, armY, 0));
        root.m_171599_("left_sleeve", box(48, 48, false, -1, -2, -2, armWidth, 12, 4, outer), PartPose.m_171419_(5, armY, 0));
        root.m_171599_("right_sleeve", box(40, 32, false, 1 - armWidth, -2, -2, armWidth, 12, 4, outer), PartPose.m_171419_(-5, armY, 0));
        root.m_171599_("left_leg", box(16, 48, false, -2, 0, -2, 4, 12, 4, grow), PartPose.m_171419_(1.9F, 12, 0));
        root.m_171599_("left_pants", box(0, 48, false, -2, 0, -2, 4, 12, 4, outer), PartPose.m_171419_(1.9F, 12, 0));
        root.m_171599_("right_pants", box(0, 32, false, -2, 0, -2, 4, 12, 4, outer), PartPose.m_171419_(-1.9F, 12, 0));
        root.m_171599_("jacket", box(16, 32, false, -4, 0, -2, 8, 12, 4, outer), PartPose.f_171404_);
        return mesh;
    }

    @Override
    protected List<ModelPart> parts() {
        List<ModelPart> parts = new ArrayList<>(super.parts());
        parts.addAll(List.of(f_103376_, f_103377_, f_103374_, f_103375_, f_103378_));
        return parts;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        f_103376_.m_104315_(f_102814_);
        f_103377_.m_104315_(f_102813_);
        f_103374_.m_104315_(f_102812_);
        f_103375_.m_104315_(f_102811_);
        f_103378_.m_104315_(f_102810_);
    }
}
