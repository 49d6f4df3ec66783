// Stand-in for Minecraft's LivingEntityRenderer: turns the pose to the body's facing, scales it, poses the model
// for the frame and draws it with the entity's texture, then its layers (armour, held items) and name tag.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    /** model. */
    protected M f_115290_;
    /** layers. */
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();
    private final Map<T, float[]> walks = new WeakHashMap<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        f_115290_ = model;
        f_114477_ = shadowRadius;
    }

    /** addLayer. */
    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.m_85836_();
        f_115290_.f_102608_ = entity.m_21324_(partialTick);
        float bodyRot = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float headYaw = Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_) - bodyRot;
        float headPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        float ageInTicks = entity.f_19797_ + partialTick;
        poseStack.m_252781_(new Quaternionf().rotationY((180.0F - bodyRot) * (float) Math.PI / 180.0F));
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        m_7546_(entity, poseStack, partialTick);
        poseStack.m_85837_(0.0D, -1.501F, 0.0D);
        float[] walk = entity.m_6084_() ? walk(entity) : new float[3];
        float walkSpeed = walk[1];
        float walkPosition = walk[2] - walkSpeed * (1.0F - partialTick);
        f_115290_.m_6973_(entity, walkPosition, walkSpeed, ageInTicks, headYaw, headPitch);
        // Invisible entities draw nothing here; Minecraft draws them translucent for a viewer who
        // can still see them, and as an outline when glowing.
        RenderType type = entity.m_20145_() ? null : f_115290_.m_103119_(m_5478_(entity));
        if (type != null) {
            int overlay = OverlayTexture.m_118093_(0, OverlayTexture.m_118096_(entity.m_21224_()));
            f_115290_.m_7695_(poseStack, buffers.m_6299_(type), light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
        }
        if (!entity.m_5833_()) {
            for (RenderLayer<T, M> layer : f_115291_) {
                layer.m_6494_(poseStack, buffers, light, entity, walkPosition, walkSpeed, partialTick, ageInTicks, headYaw, headPitch);
            }
        }
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    /** Its walk animation {tick, speed, position}, stepped once a tick toward how far it moved in the last one. */
    private float[] walk(T entity) {
        // Walk state lives here, not on the entity, and steps only on frames the entity is drawn,
        // once per tick seen; Minecraft steps the entity's walk animation every tick, even unseen.
        float[] walk = walks.computeIfAbsent(entity, ignored -> new float[] {entity.f_19797_, 0.0F, 0.0F});
        if (walk[0] != entity.f_19797_) {
            float moved = (float) Math.sqrt(Math.pow(entity.m_20185_() - entity.f_19790_, 2) + Math.pow(entity.m_20189_() - entity.f_19792_, 2));
            walk[0] = entity.f_19797_;
            walk[1] += (Math.min(moved * 4.0F, 1.0F) - walk[1]) * 0.4F;
            walk[2] += walk[1];
        }
        return walk;
    }

    /** scale: the model's size, before it is drawn. */
    protected void m_7546_(T entity, PoseStack poseStack, float partialTick) {
    }

    /** shouldShowName: within 64 blocks (32 sneaking), visible and not the camera itself. */
    @Override
    protected boolean m_6512_(T entity) {
        float range = entity.m_20163_() ? 32.0F : 64.0F;
        // Leaves out Minecraft's checks for a hidden GUI, team name tag rules and an entity
        // carrying passengers.
        return f_114476_.m_114471_(entity) < range * range && !entity.m_20145_() && entity != Minecraft.m_91087_().m_91288_();
    }
}
