/*
 * Draws the watcher with the custom model scaled down, held-item and armor layers, and a skin
 * taken from the mimicked player's list entry, falling back to a black block texture. When
 * ESSENTIAL_LOADED is true and a mimic player is set, the name tag is drawn by hand with a dark
 * padding strip and a blue pixel diamond to the left of the text. Otherwise the parent draws the
 * tag. A speaker icon follows the name when the voice mod is loaded and the entity reports mimic
 * speech, shifted by the same offset as the custom tag. Every quad goes through coloredVertex.
 */
package com.melrolor.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrolor.client.model.WatcherModel;
import com.melrolor.entity.WatcherEntity;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

import org.joml.Matrix4f;

public final class WatcherRenderer extends MobRenderer<WatcherEntity, WatcherModel> {
  private static final ResourceLocation PURE_BLACK = new ResourceLocation("minecraft", "textures/block/black_concrete.png");
  private static final ResourceLocation VOICE_ICON = new ResourceLocation("voicechat", "textures/icons/speaker.png");
  private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("minecraft", "textures/misc/white.png");
  private static final int ESSENTIAL_BLUE = 0x1D6AFF;
  private static final float ESSENTIAL_NAME_X_OFFSET = 5.0F;
  /**
   * Each inset is half of (7 − width), so each row is centred and the rows build a 7-row diamond.
   * Both arrays must keep the same length because the loop reads both by the widths' index.
   */
  private static final int[] ESSENTIAL_DIAMOND_INSETS = {3, 2, 1, 0, 1, 2, 3};
  private static final int[] ESSENTIAL_DIAMOND_WIDTHS = {1, 3, 5, 7, 5, 3, 1};
  /**
   * Both flags are computed once at class load. The second matches a mod id equal to the name,
   * ignoring case, or a display name containing it.
   */
  private static final boolean VOICECHAT_LOADED = ModList.get().isLoaded("voicechat");
  private static final boolean ESSENTIAL_LOADED = ModList.get().getMods().stream()
      .anyMatch(mod -> mod.getModId().equalsIgnoreCase("essential")
          || mod.getDisplayName().toLowerCase(Locale.ROOT).contains("essential"));

  public WatcherRenderer(EntityRendererProvider.Context context) {
    super(context, new WatcherModel(context.m_174023_(WatcherModel.LAYER)), 0.5F);
    this.m_115326_(new ItemInHandLayer(this, context.m_234598_()));
    this.m_115326_(new HumanoidArmorLayer(this,
        new HumanoidModel(context.m_174023_(ModelLayers.f_171164_)),
        new HumanoidModel(context.m_174023_(ModelLayers.f_171165_)),
        context.m_266367_()));
  }

  @Override
  protected void m_7546_(WatcherEntity entity, PoseStack poseStack, float partialTick) {
    // Scales by 15/16.
    poseStack.m_85841_(0.9375F, 0.9375F, 0.9375F);
  }

  @Override
  public ResourceLocation m_5478_(WatcherEntity entity) {
    // Falls back to the black texture when there is no mimic player, no client connection or no
    // list entry for that player.
    if (entity.getMimicPlayer() != null && Minecraft.m_91087_().m_91403_() != null) {
      PlayerInfo info = Minecraft.m_91087_().m_91403_().m_104949_(entity.getMimicPlayer());
      if (info != null) {
        return info.m_105337_();
      }
    }
    return PURE_BLACK;
  }

  @Override
  protected void m_7649_(WatcherEntity entity, Component displayName, PoseStack poseStack,
      MultiBufferSource buffer, int packedLight) {
    boolean showEssentialIcon = ESSENTIAL_LOADED && entity.getMimicPlayer() != null;
    if (showEssentialIcon) {
      renderEssentialNameTag(entity, displayName, poseStack, buffer, packedLight);
    } else {
      super.m_7649_(entity, displayName, poseStack, buffer, packedLight);
    }

    // Passes the custom tag's offset so the icon clears the diamond when the hand-built tag is
    // drawn.
    if (VOICECHAT_LOADED && entity.isVoiceMimicSpeaking()) {
      renderVoiceIcon(entity, displayName, poseStack, buffer, packedLight,
          showEssentialIcon ? ESSENTIAL_NAME_X_OFFSET : 0.0F);
    }
  }

  private void renderEssentialNameTag(WatcherEntity entity, Component displayName, PoseStack poseStack,
      MultiBufferSource buffer, int packedLight) {
    // Skips the tag when the squared distance exceeds 4096, that is, beyond 64 blocks.
    if (this.f_114476_.m_114471_(entity) > 4096.0D) {
      return;
    }

    boolean normallyVisible = !entity.m_20163_();
    float y = entity.m_278726_();
    // One specific display name raises the text by 10 units; every other name uses 0.
    int textY = "deadmau5".equals(displayName.getString()) ? -10 : 0;

    poseStack.m_85836_();
    poseStack.m_252880_(0.0F, y, 0.0F);
    poseStack.m_252781_(this.f_114476_.m_253208_());
    // Negative x and y scaling flips the billboarded plane so text reads left to right with y
    // pointing down.
    poseStack.m_85841_(-0.025F, -0.025F, 0.025F);
    poseStack.m_252880_(ESSENTIAL_NAME_X_OFFSET, 0.0F, 0.0F);

    Matrix4f matrix = poseStack.m_85850_().m_252922_();
    float opacity = Minecraft.m_91087_().f_91066_.m_92141_(0.25F);
    // Opacity goes into the top byte. For example, 0.25 gives (int) 63.75 = 63, shifted left 24.
    int background = (int) (opacity * 255.0F) << 24;
    Font font = this.m_114481_();
    int width = font.m_92852_(displayName);
    float textX = -width / 2.0F;
    // When normally visible, a faint see-through pass is drawn first and a full-opacity normal
    // pass follows. Otherwise only the faint pass in normal mode is drawn.
    Font.DisplayMode firstMode = normallyVisible ? Font.DisplayMode.SEE_THROUGH : Font.DisplayMode.NORMAL;

    renderNameplateBackgroundPadding(poseStack, buffer, textX, textY, background, packedLight, normallyVisible);
    // The diamond is 7 units wide, so starting at textX − 9 leaves a 2-unit gap before the text.
    renderEssentialDiamond(poseStack, buffer, textX - 9.0F, textY, 32, packedLight, normallyVisible);
    font.m_272077_(displayName, textX, textY, 0x20FFFFFF, false, matrix, buffer, firstMode, background, packedLight);
    if (normallyVisible) {
      renderEssentialDiamond(poseStack, buffer, textX - 9.0F, textY, 255, packedLight, false);
      font.m_272077_(displayName, textX, textY, 0xFFFFFFFF, false, matrix, buffer,
          Font.DisplayMode.NORMAL, 0, packedLight);
    }

    poseStack.m_85849_();
  }

  private static void renderNameplateBackgroundPadding(PoseStack poseStack, MultiBufferSource buffer,
      float textX, float textY, int background, int packedLight, boolean seeThrough) {
    // A zero alpha means there is no background, so nothing is drawn.
    int alpha = background >>> 24;
    if (alpha == 0) {
      return;
    }
    VertexConsumer consumer = buffer.m_6299_(seeThrough
        ? RenderType.m_110500_(WHITE_TEXTURE)
        : RenderType.m_110497_(WHITE_TEXTURE));
    // Covers the 10 units left of the text, behind the diamond, from one unit above the text line
    // to 9 below.
    renderSolidQuad(consumer, poseStack, textX - 11.0F, textY - 1.0F,
        textX - 1.0F, textY + 9.0F, 0.01F, 0, 0, 0, alpha, packedLight);
  }

  private static void renderEssentialDiamond(PoseStack poseStack, MultiBufferSource buffer,
      float left, float top, int alpha, int packedLight, boolean seeThrough) {
    VertexConsumer consumer = buffer.m_6299_(seeThrough
        ? RenderType.m_110500_(WHITE_TEXTURE)
        : RenderType.m_110497_(WHITE_TEXTURE));
    int red = (ESSENTIAL_BLUE >> 16) & 255;
    int green = (ESSENTIAL_BLUE >> 8) & 255;
    int blue = ESSENTIAL_BLUE & 255;

    for (int row = 0; row < ESSENTIAL_DIAMOND_WIDTHS.length; row++) {
      float x0 = left + ESSENTIAL_DIAMOND_INSETS[row];
      float y0 = top + row;
      renderSolidQuad(consumer, poseStack, x0, y0, x0 + ESSENTIAL_DIAMOND_WIDTHS[row],
          y0 + 1.0F, 0.0F, red, green, blue, alpha, packedLight);
    }
  }

  /**
   * Vertices go bottom-left, bottom-right, top-right, top-left, with UVs spanning the full
   * texture.
   */
  private static void renderSolidQuad(VertexConsumer consumer, PoseStack poseStack,
      float left, float top, float right, float bottom, float z,
      int red, int green, int blue, int alpha, int packedLight) {
    coloredVertex(consumer, poseStack, left, bottom, z, 0.0F, 1.0F, red, green, blue, alpha, packedLight);
    coloredVertex(consumer, poseStack, right, bottom, z, 1.0F, 1.0F, red, green, blue, alpha, packedLight);
    coloredVertex(consumer, poseStack, right, top, z, 1.0F, 0.0F, red, green, blue, alpha, packedLight);
    coloredVertex(consumer, poseStack, left, top, z, 0.0F, 0.0F, red, green, blue, alpha, packedLight);
  }

  private static void renderVoiceIcon(WatcherEntity entity, Component renderedName, PoseStack poseStack,
      MultiBufferSource buffer, int packedLight, float nameXOffset) {
    poseStack.m_85836_();
    poseStack.m_85837_(0.0D, entity.m_20206_() + 0.5D, 0.0D);
    poseStack.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
    poseStack.m_85841_(-0.025F, -0.025F, 0.025F);
    poseStack.m_85837_(0.0D, -1.0D, 0.0D);

    // The icon starts 2 units past the end of the centred name plus the offset. A 40-wide name
    // with an offset of 5 gives 27.
    float left = Minecraft.m_91087_().f_91062_.m_92852_(renderedName) / 2.0F + 2.0F + nameXOffset;

    VertexConsumer normal = buffer.m_6299_(RenderType.m_110497_(VOICE_ICON));
    // When the entity's flag is set, only a faint normal quad is drawn. Otherwise a solid normal
    // quad is drawn plus a faint see-through one that shows through walls.
    if (entity.m_20163_()) {
      renderIconQuad(normal, poseStack, left, 32, packedLight);
    } else {
      renderIconQuad(normal, poseStack, left, 255, packedLight);
      VertexConsumer seeThrough = buffer.m_6299_(RenderType.m_110500_(VOICE_ICON));
      renderIconQuad(seeThrough, poseStack, left, 32, packedLight);
    }
    poseStack.m_85849_();
  }

  /**
   * Draws a 10×10 quad whose top edge is at y 0.
   */
  private static void renderIconQuad(VertexConsumer consumer, PoseStack poseStack, float left,
      int alpha, int packedLight) {
    vertex(consumer, poseStack, left, 10.0F, 0.0F, 1.0F, alpha, packedLight);
    vertex(consumer, poseStack, left + 10.0F, 10.0F, 1.0F, 1.0F, alpha, packedLight);
    vertex(consumer, poseStack, left + 10.0F, 0.0F, 1.0F, 0.0F, alpha, packedLight);
    vertex(consumer, poseStack, left, 0.0F, 0.0F, 0.0F, alpha, packedLight);
  }

  private static void vertex(VertexConsumer consumer, PoseStack poseStack, float x, float y,
      float u, float v, int alpha, int packedLight) {
    coloredVertex(consumer, poseStack, x, y, 0.0F, u, v, 255, 255, 255, alpha, packedLight);
  }

  /**
   * Every vertex uses no overlay and a fixed normal of (0, 0, −1), transformed by the current
   * pose.
   */
  private static void coloredVertex(VertexConsumer consumer, PoseStack poseStack,
      float x, float y, float z, float u, float v, int red, int green, int blue,
      int alpha, int packedLight) {
    PoseStack.Pose pose = poseStack.m_85850_();
    consumer.m_252986_(pose.m_252922_(), x, y, z)
        .m_6122_(red, green, blue, alpha)
        .m_7421_(u, v)
        .m_86008_(OverlayTexture.f_118083_)
        .m_85969_(packedLight)
        .m_252939_(pose.m_252943_(), 0.0F, 0.0F, -1.0F)
        .m_5752_();
  }
}
