// Stand-in for Minecraft's MutableComponent: chat text with its colours.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    /** withStyle(ChatFormatting). */
    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_131157_(format);
        return this;
    }

    /** withStyle(UnaryOperator). */
    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    /** append. */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public ComponentContents m_214077_() {
        return contents;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public List<Component> m_7360_() {
        return siblings;
    }

    /** The colours and styles, as the host log shows them. */
    public List<ChatFormatting> formats() {
        return style.formats();
    }

    /** For the host log, on one line: [colours] text (arguments rendered alike), hover text, then the siblings. */
    @Override
    public String toString() {
        String text = contents.text(String::valueOf);
        StringBuilder shown = new StringBuilder(formats().isEmpty() ? text : formats().toString().toLowerCase(Locale.ROOT) + " " + text);
        if (style.m_131186_() != null) {
            shown.append(' ').append(style.m_131186_());
        }
        siblings.forEach(shown::append);
        return shown.toString().replace("\n", "\\n");
    }
}
