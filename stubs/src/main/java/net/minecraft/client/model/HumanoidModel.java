// Stand-in for Minecraft's HumanoidModel: head, hat, body, arms and legs, posed for walking, crouching, the arm
// swing and what each hand holds.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

/**
 * Unlike Minecraft's HumanoidModel, which extends AgeableListModel, this stub extends EntityModel.
 * So renderToBuffer draws every part at one scale, with no smaller-body scaling for a baby.
 * setupAnim also leaves out the riding, swimming and elytra-flight poses that Minecraft applies.
 */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    private static final float PI = (float) Math.PI;
    /** head. */
    public final ModelPart f_102808_;
    /** hat. */
    public final ModelPart f_102809_;
    /** body. */
    public final ModelPart f_102810_;
    /** rightArm. */
    public final ModelPart f_102811_;
    /** leftArm. */
    public final ModelPart f_102812_;
    /** rightLeg. */
    public final ModelPart f_102813_;
    /** leftLeg. */
    public final ModelPart f_102814_;
    /** leftArmPose. */
    public ArmPose f_102815_ = ArmPose.EMPTY;
    /** rightArmPose. */
    public ArmPose f_102816_ = ArmPose.EMPTY;
    /** crouching. */
    public boolean f_102817_;

    public HumanoidModel(ModelPart root) {
        this(root, RenderType::m_110458_);
    }

    public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        f_102808_ = root.m_171324_("head");
        f_102809_ = root.m_171324_("hat");
        f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        f_102814_ = root.m_171324_("left_leg");
    }

    /** createMesh: the humanoid boxes on a 64x32 (or 64x64) texture. */
    public static MeshDefinition m_170681_(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", box(0, 0, false, -4, -8, -4, 8, 8, 8, grow), PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("hat", box(32, 0, false, -4, -8, -4, 8, 8, 8, grow.m_171469_(0.5F)), PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("body", box(16, 16, false, -4, 0, -2, 8, 12, 4, grow), PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("right_arm", box(40, 16, false, -3, -2, -2, 4, 12, 4, grow), PartPose.m_171419_(-5, 2 + yOffset, 0));
        root.m_171599_("left_arm", box(40, 16, true, -1, -2, -2, 4, 12, 4, grow), PartPose.m_171419_(5, 2 + yOffset, 0));
        root.m_171599_("right_leg", box(0, 16, false, -2, 0, -2, 4, 12, 4, grow), PartPose.m_171419_(-1.9F, 12 + yOffset, 0));
        root.m_171599_("left_leg", box(0, 16, true, -2, 0, -2, 4, 12, 4, grow), PartPose.m_171419_(1.9F, 12 + yOffset, 0));
        return mesh;
    }

    static CubeListBuilder box(int u, int v, boolean mirror, float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        CubeListBuilder builder = CubeListBuilder.m_171558_().m_171514_(u, v);
        return (mirror ? builder.m_171480_() : builder).m_171488_(x, y, z, w, h, d, grow);
    }

    /** The parts renderToBuffer draws. */
    protected List<ModelPart> parts() {
        return List.of(f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        for (ModelPart part : parts()) {
            part.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
        }
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        ModelPart head = f_102808_;
        head.f_104204_ = netHeadYaw * PI / 180.0F;
        head.f_104203_ = headPitch * PI / 180.0F;
        f_102810_.f_104204_ = 0.0F;
        f_102811_.f_104202_ = 0.0F;
        f_102811_.f_104200_ = -5.0F;
        f_102812_.f_104202_ = 0.0F;
        f_102812_.f_104200_ = 5.0F;
        float swing = limbSwing * 0.6662F;
        f_102811_.f_104203_ = (float) Math.cos(swing + PI) * limbSwingAmount;
        f_102812_.f_104203_ = (float) Math.cos(swing) * limbSwingAmount;
        f_102813_.f_104203_ = (float) Math.cos(swing) * 1.4F * limbSwingAmount;
        f_102814_.f_104203_ = (float) Math.cos(swing + PI) * 1.4F * limbSwingAmount;
        for (ModelPart limb : List.of(f_102811_, f_102812_, f_102813_, f_102814_)) {
            limb.f_104204_ = 0.0F;
            limb.f_104205_ = 0.0F;
        }
        // The stub always takes the main hand as the right arm. Minecraft checks the entity's main
        // arm, so for a left-handed mob it poses the left arm for a main-hand item in use.
        if (entity.m_6117_()) {
            poseArm(entity.m_7655_() == InteractionHand.MAIN_HAND);
        } else {
            poseArm(true);
            poseArm(false);
        }
        setupAttackAnimation(entity);
        f_102810_.f_104203_ = f_102817_ ? 0.5F : 0.0F;
        f_102811_.f_104203_ += f_102817_ ? 0.4F : 0.0F;
        f_102812_.f_104203_ += f_102817_ ? 0.4F : 0.0F;
        f_102813_.f_104202_ = f_102814_.f_104202_ = f_102817_ ? 4.0F : 0.1F;
        f_102813_.f_104201_ = f_102814_.f_104201_ = f_102817_ ? 12.2F : 12.0F;
        head.f_104201_ = f_102817_ ? 4.2F : 0.0F;
        f_102810_.f_104201_ = f_102817_ ? 3.2F : 0.0F;
        f_102811_.f_104201_ = f_102812_.f_104201_ = f_102817_ ? 5.2F : 2.0F;
        bob(f_102811_, ageInTicks, 1.0F);
        bob(f_102812_, ageInTicks, -1.0F);
        f_102809_.m_104315_(head);
    }

    /** The arm of that side (a mob's main hand is its right) as its pose asks. The stand-in's items are only held or
     *  raised as shields, so every other pose holds the item as ITEM does. */
    private void poseArm(boolean right) {
        ModelPart arm = right ? f_102811_ : f_102812_;
        ArmPose pose = right ? f_102816_ : f_102815_;
        if (pose == ArmPose.BLOCK) {
            arm.f_104203_ = arm.f_104203_ * 0.5F - 0.9424779F;
            arm.f_104204_ = (right ? -PI : PI) / 6.0F;
        } else {
            arm.f_104203_ = pose == ArmPose.EMPTY ? arm.f_104203_ : arm.f_104203_ * 0.5F - PI / 10.0F;
            arm.f_104204_ = 0.0F;
        }
    }

    private void setupAttackAnimation(T entity) {
        if (f_102608_ <= 0.0F) {
            return;
        }
        // The swinging hand alone picks the arm here. Minecraft maps the hand through the entity's
        // main arm, so for a left-handed mob Minecraft swings the other arm.
        boolean right = entity.f_20912_ == InteractionHand.MAIN_HAND;
        ModelPart arm = right ? f_102811_ : f_102812_;
        float bodyTurn = (float) Math.sin(Math.sqrt(f_102608_) * PI * 2.0F) * 0.2F * (right ? 1.0F : -1.0F);
        f_102810_.f_104204_ = bodyTurn;
        f_102811_.f_104202_ = (float) Math.sin(bodyTurn) * 5.0F;
        f_102811_.f_104200_ = (float) -Math.cos(bodyTurn) * 5.0F;
        f_102812_.f_104202_ = (float) -Math.sin(bodyTurn) * 5.0F;
        f_102812_.f_104200_ = (float) Math.cos(bodyTurn) * 5.0F;
        f_102811_.f_104204_ += bodyTurn;
        f_102812_.f_104204_ += bodyTurn;
        f_102812_.f_104203_ += bodyTurn;
        float eased = 1.0F - (float) Math.pow(1.0F - f_102608_, 4);
        float lift = (float) Math.sin(f_102608_ * PI);
        arm.f_104203_ -= (float) Math.sin(eased * PI) * 1.2F + lift * -(f_102808_.f_104203_ - 0.7F) * 0.75F;
        arm.f_104204_ += bodyTurn * 2.0F;
        arm.f_104205_ += lift * -0.4F;
    }

    private static void bob(ModelPart arm, float ageInTicks, float side) {
        arm.f_104205_ += side * ((float) Math.cos(ageInTicks * 0.09F) * 0.05F + 0.05F);
        arm.f_104203_ += side * (float) Math.sin(ageInTicks * 0.067F) * 0.05F;
    }

    /** copyPropertiesTo: the other model takes this one's pose (armour follows the body). */
    public void m_102872_(HumanoidModel<T> other) {
        // Minecraft's copyPropertiesTo also copies the riding and young flags, which this stub
        // leaves unchanged on the other model.
        other.f_102608_ = f_102608_;
        other.f_102815_ = f_102815_;
        other.f_102816_ = f_102816_;
        other.f_102817_ = f_102817_;
        List<ModelPart> from = parts();
        List<ModelPart> to = other.parts();
        for (int part = 0; part < 7; part++) {
            to.get(part).m_104315_(from.get(part));
        }
    }

    /** setAllVisible. */
    public void m_8009_(boolean visible) {
        for (ModelPart part : parts()) {
            part.f_104207_ = visible;
        }
    }

    public enum ArmPose {
        EMPTY(false), ITEM(false), BLOCK(false), BOW_AND_ARROW(true), THROW_SPEAR(false), CROSSBOW_CHARGE(true),
        CROSSBOW_HOLD(true), SPYGLASS(false), TOOT_HORN(false), BRUSH(false);

        private final boolean twoHanded;

        ArmPose(boolean twoHanded) {
            this.twoHanded = twoHanded;
        }

        /** isTwoHanded. */
        public boolean m_102897_() {
            return twoHanded;
        }
    }
}
