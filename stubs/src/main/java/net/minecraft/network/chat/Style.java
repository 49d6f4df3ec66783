// Stand-in for Minecraft's Style: a component's colour, decorations (bold, italic...) and hover text.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public final class Style {
    /** EMPTY. */
    public static final Style f_131099_ = new Style(null, List.of(), null);
    private final ChatFormatting color;
    private final List<ChatFormatting> decorations;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, List<ChatFormatting> decorations, HoverEvent hoverEvent) {
        this.color = color;
        this.decorations = decorations;
        this.hoverEvent = hoverEvent;
    }

    /** withColor(ChatFormatting): a format that is no colour clears it. */
    public Style m_131140_(ChatFormatting format) {
        return new Style(format != null && format.m_126664_() ? format : null, decorations, hoverEvent);
    }

    /** withHoverEvent. */
    public Style m_131144_(HoverEvent event) {
        return new Style(color, decorations, event);
    }

    /** getHoverEvent. */
    public HoverEvent m_131186_() {
        return hoverEvent;
    }

    /** applyFormat: a colour replaces the colour, a decoration is added, RESET clears everything. */
    public Style m_131157_(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return f_131099_;
        }
        if (format.m_126664_()) {
            return m_131140_(format);
        }
        List<ChatFormatting> more = new ArrayList<>(decorations);
        if (!more.contains(format)) {
            more.add(format);
        }
        return new Style(color, List.copyOf(more), hoverEvent);
    }

    /** The colour, then the decorations: what the host log shows in brackets. */
    public List<ChatFormatting> formats() {
        List<ChatFormatting> formats = new ArrayList<>();
        if (color != null) {
            formats.add(color);
        }
        formats.addAll(decorations);
        return formats;
    }
}
