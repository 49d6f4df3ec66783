// Stand-in for Minecraft's Component: chat text (literal or translated), with its style and siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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

        /** fromJson: the component that JSON text describes. */
        public static MutableComponent m_130701_(String json) {
            int[] at = {0};
            return component(parse(json, at));
        }

        private static MutableComponent component(Object value) {
            if (value instanceof List<?> list) {
                MutableComponent first = component(list.get(0));
                list.subList(1, list.size()).forEach(next -> first.m_7220_(component(next)));
                return first;
            }
            if (!(value instanceof Map<?, ?> map)) {
                return Component.m_237113_(String.valueOf(value));
            }
            MutableComponent result;
            if (map.get("translate") instanceof String key) {
                List<?> with = map.get("with") instanceof List<?> list ? list : List.of();
                result = Component.m_237110_(key, with.stream().map(arg -> arg instanceof Map || arg instanceof List ? component(arg) : String.valueOf(arg)).toArray());
            } else {
                // A map with neither translate nor text becomes empty literal text in this stub,
                // whereas Minecraft also reads score, selector, keybind and nbt contents and
                // throws JsonParseException for anything else.
                result = Component.m_237113_(String.valueOf(map.containsKey("text") ? map.get("text") : ""));
            }
            for (ChatFormatting format : ChatFormatting.values()) {
                String name = format == ChatFormatting.UNDERLINE ? "underlined" : format.name().toLowerCase(Locale.ROOT);
                // Only named colours are read in this stub, unlike Minecraft, which also accepts
                // hex colours such as "#ff0000"; clickEvent, insertion and font are not read at
                // all.
                if (format.m_126664_() ? name.equals(map.get("color")) : Boolean.TRUE.equals(map.get(name))) {
                    result.m_130940_(format);
                }
            }
            // Only show_text hover events are read here; Minecraft also reads show_item and
            // show_entity.
            if (map.get("hoverEvent") instanceof Map<?, ?> hover && "show_text".equals(hover.get("action"))) {
                HoverEvent event = new HoverEvent(HoverEvent.Action.f_130831_, component(hover.get("contents")));
                result.m_130938_(style -> style.m_131144_(event));
            }
            if (map.get("extra") instanceof List<?> extra) {
                extra.forEach(sibling -> result.m_7220_(component(sibling)));
            }
            return result;
        }

        /** One JSON value from at[0] on: a map, list, string, number, true, false or null. */
        private static Object parse(String json, int[] at) {
            // Malformed JSON fails here with whatever index, cast or number exception the scan
            // meets, not with Minecraft's JsonParseException.
            while (Character.isWhitespace(json.charAt(at[0]))) {
                at[0]++;
            }
            char first = json.charAt(at[0]);
            if (first == '{' || first == '[') {
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                at[0]++;
                while (true) {
                    while (Character.isWhitespace(json.charAt(at[0])) || json.charAt(at[0]) == ',') {
                        at[0]++;
                    }
                    if (json.charAt(at[0]) == (first == '{' ? '}' : ']')) {
                        at[0]++;
                        return first == '{' ? map : list;
                    }
                    if (first == '[') {
                        list.add(parse(json, at));
                        continue;
                    }
                    String key = (String) parse(json, at);
                    at[0] = json.indexOf(':', at[0]) + 1;
                    map.put(key, parse(json, at));
                }
            }
            if (first == '"') {
                StringBuilder text = new StringBuilder();
                for (at[0]++; json.charAt(at[0]) != '"'; at[0]++) {
                    char c = json.charAt(at[0]);
                    if (c == '\\') {
                        char escaped = json.charAt(++at[0]);
                        c = escaped == 'n' ? '\n' : escaped == 't' ? '\t' : escaped;
                        if (escaped == 'u') {
                            c = (char) Integer.parseInt(json.substring(at[0] + 1, at[0] + 5), 16);
                            at[0] += 4;
                        }
                    }
                    text.append(c);
                }
                at[0]++;
                return text.toString();
            }
            int end = at[0];
            while (end < json.length() && ",}] \n\t".indexOf(json.charAt(end)) < 0) {
                end++;
            }
            String word = json.substring(at[0], end);
            at[0] = end;
            return switch (word) {
                case "true" -> Boolean.TRUE;
                case "false" -> Boolean.FALSE;
                case "null" -> null;
                default -> word.contains(".") || word.contains("e") ? (Object) Double.parseDouble(word) : (Object) Long.parseLong(word);
            };
        }

        private static String json(Object value) {
            if (!(value instanceof Component component)) {
                // Number and boolean arguments are written bare in this stub, whereas Minecraft
                // writes every non-component translation argument as a JSON string.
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
