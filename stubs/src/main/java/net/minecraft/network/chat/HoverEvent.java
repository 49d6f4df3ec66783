// Stand-in for Minecraft's HoverEvent: what a chat component shows under the mouse.
package net.minecraft.network.chat;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    /** getAction. */
    public Action<?> m_130820_() {
        return action;
    }

    /** getValue: the value when the event is of that action, else null. */
    public <T> T m_130823_(Action<T> wanted) {
        return action == wanted ? wanted.type.cast(value) : null;
    }

    @Override
    public String toString() {
        return "(" + action + ": " + value + ")";
    }

    public static final class Action<T> {
        /** SHOW_TEXT. */
        public static final Action<Component> f_130831_ = new Action<>("show_text", Component.class);
        private final String name;
        private final Class<T> type;

        private Action(String name, Class<T> type) {
            this.name = name;
            this.type = type;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
