// Stand-in for Minecraft's Component: chat text (literal or translated), with its style and siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message {
    /** literal. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    /** translatable(key, args): English text of that key with the arguments in place. */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args));
    }

    /** getContents. */
    ComponentContents m_214077_();

    /** getStyle. */
    Style m_7383_();

    /** getSiblings. */
    List<Component> m_7360_();

    /** The plain text: the contents (arguments as their plain text), then the siblings'. */
    @Override
    default String getString() {
        StringBuilder text = new StringBuilder(m_214077_().text(arg -> arg instanceof Component component ? component.getString() : String.valueOf(arg)));
        for (Component sibling : m_7360_()) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    /** Serializer: components as the JSON text the game sends and stores. */
    class Serializer {
        private Serializer() {
        }

        /** toJson. */
        public static String m_130703_(Component component) {
            return json(component);
        }

        private static String json(Object value) {
            if (!(value instanceof Component component)) {
                return value instanceof Number || value instanceof Boolean ? String.valueOf(value) : quote(String.valueOf(value));
            }
            StringBuilder json = new StringBuilder("{");
            if (component.m_214077_() instanceof TranslatableContents translated) {
                json.append("\"translate\":").append(quote(translated.m_237508_()));
                if (translated.m_237523_().length > 0) {
                    json.append(",\"with\":").append(array(Arrays.asList(translated.m_237523_())));
                }
            } else {
                json.append("\"text\":").append(quote(component.m_214077_().text(String::valueOf)));
            }
            for (ChatFormatting format : component.m_7383_().formats()) {
                String name = format.name().toLowerCase(Locale.ROOT);
                json.append(format.m_126664_() ? ",\"color\":" + quote(name) : ",\"" + (format == ChatFormatting.UNDERLINE ? "underlined" : name) + "\":true");
            }
            HoverEvent hover = component.m_7383_().m_131186_();
            if (hover != null) {
                json.append(",\"hoverEvent\":{\"action\":").append(quote(String.valueOf(hover.m_130820_())))
                        .append(",\"contents\":").append(json(hover.m_130823_(hover.m_130820_()))).append('}');
            }
            if (!component.m_7360_().isEmpty()) {
                json.append(",\"extra\":").append(array(component.m_7360_()));
            }
            return json.append('}').toString();
        }

        private static String array(List<?> values) {
            StringBuilder json = new StringBuilder("[");
            for (Object value : values) {
                json.append(json.length() > 1 ? "," : "").append(json(value));
            }
            return json.append(']').toString();
        }

        private static String quote(String text) {
            StringBuilder json = new StringBuilder("\"");
            for (char c : text.toCharArray()) {
                switch (c) {
                    case '"', '\\' -> json.append('\\').append(c);
                    case '\n' -> json.append("\\n");
                    default -> json.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
            }
            return json.append('"').toString();
        }
    }
}
