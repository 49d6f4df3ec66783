// Stand-in for Minecraft's GuiGraphics: draws the 2D overlay of a frame; the stand-in records what is drawn, one line each.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();
    private final int width;

    public GuiGraphics(int width) {
        this.width = width;
    }

    /** guiWidth. */
    public int m_280182_() {
        return width;
    }

    /** fill: a rectangle of one ARGB colour. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format(Locale.ROOT, "fill %d %d %d %d #%08x", x1, y1, x2, y2, color));
    }

    /** blit: part of a texture stretched over a rectangle. */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
            int textureWidth, int textureHeight) {
        drawn.add("blit " + texture + " at " + x + " " + y + " " + width + "x" + height);
    }

    /** drawString: where the text ends. */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        drawn.add("text \"" + text + "\" at " + x + " " + y);
        return x + font.m_92895_(text);
    }

    /** drawCenteredString. */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280488_(font, text, x - font.m_92895_(text) / 2, y, color);
    }

    /** What this frame drew so far, in order. */
    public List<String> drawn() {
        return List.copyOf(drawn);
    }
}
