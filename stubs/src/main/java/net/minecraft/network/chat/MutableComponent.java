// Stand-in for Minecraft's MutableComponent: chat text with its colours.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    /** withStyle. */
    public MutableComponent m_130940_(ChatFormatting format) {
        formats.add(format);
        return this;
    }

    /** The colours and styles, as the host log shows them. */
    public List<ChatFormatting> formats() {
        return formats;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return formats.isEmpty() ? text : formats.toString().toLowerCase(java.util.Locale.ROOT) + " " + text;
    }
}
