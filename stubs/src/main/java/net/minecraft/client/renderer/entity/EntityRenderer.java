// Stand-in for Minecraft's EntityRenderer: draws one kind of entity; this base draws the name tag when it shows.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

public abstract class EntityRenderer<T extends Entity> {
    /** entityRenderDispatcher. */
    protected final EntityRenderDispatcher f_114476_;
    /** shadowRadius. */
    protected float f_114477_;
    private final Font font;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        f_114476_ = context.m_174022_();
        font = context.m_174028_();
    }

    /** render: the name tag, when it shows. */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        if (m_6512_(entity)) {
            Component name = entity.m_5446_();
            f_114476_.nameTag = name.getString();
            m_7649_(entity, name, poseStack, buffers, light);
        }
    }

    /** shouldShowName: a custom name set to show. */
    protected boolean m_6512_(T entity) {
        return entity.m_20151_() && entity.m_8077_();
    }

    /** getTextureLocation. */
    public abstract ResourceLocation m_5478_(T entity);

    /** getFont. */
    public Font m_114481_() {
        return font;
    }

    /** renderNameTag: the name above it, facing the camera, within 64 blocks; seen through walls unless it sneaks. */
    protected void m_7649_(T entity, Component name, PoseStack poseStack, MultiBufferSource buffers, int light) {
        if (f_114476_.m_114471_(entity) > 4096.0D) {
            return;
        }
        boolean seeThrough = !entity.m_20163_();
        int textY = "deadmau5".equals(name.getString()) ? -10 : 0;
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, entity.m_278726_(), 0.0F);
        poseStack.m_252781_(f_114476_.m_253208_());
        poseStack.m_85841_(-0.025F, -0.025F, 0.025F);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        int background = (int) (Minecraft.m_91087_().f_91066_.m_92141_(0.25F) * 255.0F) << 24;
        float textX = -font.m_92852_(name) / 2.0F;
        font.m_272077_(name, textX, textY, 0x20FFFFFF, false, pose, buffers,
                seeThrough ? Font.DisplayMode.SEE_THROUGH : Font.DisplayMode.NORMAL, background, light);
        if (seeThrough) {
            font.m_272077_(name, textX, textY, -1, false, pose, buffers, Font.DisplayMode.NORMAL, 0, light);
        }
        poseStack.m_85849_();
    }
}
