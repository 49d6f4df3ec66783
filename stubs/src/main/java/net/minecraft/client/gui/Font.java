// Stand-in for Minecraft's Font: the text renderer; every glyph of the stand-in's font is 6 pixels wide.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class Font {
    private static final ResourceLocation GLYPHS = new ResourceLocation("minecraft", "default/0");
    /** lineHeight. */
    public final int f_92710_ = 9;

    /** width(String). */
    public int m_92895_(String text) {
        return text.length() * 6;
    }

    /** width(FormattedText). */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    /** drawInBatch: a quad per glyph (and one behind them for a background colour); where the text ends. */
    public int m_272077_(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose, MultiBufferSource buffers,
            DisplayMode mode, int backgroundColor, int packedLight) {
        VertexConsumer consumer = buffers.m_6299_(mode == DisplayMode.SEE_THROUGH ? RenderType.m_110500_(GLYPHS) : RenderType.m_110497_(GLYPHS));
        String shown = text.getString();
        if ((backgroundColor >>> 24) != 0) {
            quad(consumer, pose, x - 1, y - 1, x + m_92852_(text), y + f_92710_, backgroundColor, packedLight);
        }
        for (int index = 0; index < shown.length(); index++) {
            if (shown.charAt(index) != ' ') {
                quad(consumer, pose, x + index * 6, y, x + index * 6 + 5, y + 8, color, packedLight);
            }
        }
        return (int) x + m_92852_(text);
    }

    private static void quad(VertexConsumer consumer, Matrix4f pose, float x0, float y0, float x1, float y1, int color, int light) {
        float[][] corners = {{x0, y1}, {x1, y1}, {x1, y0}, {x0, y0}};
        for (float[] corner : corners) {
            consumer.m_252986_(pose, corner[0], corner[1], 0.0F).m_6122_(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24)
                    .m_7421_(0.0F, 0.0F).m_85969_(light).m_5752_();
        }
    }

    /** DisplayMode: drawn normally, or seen through walls. */
    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
