// The host's log: what players see and hear and what the world does, one line each, on standard output.
package standin;

import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.List;

public final class HostLog {
    private static final List<String> LINES = new ArrayList<>();
    private static final java.util.Map<String, List<Object>> RECEIVED = new java.util.HashMap<>();
    private static volatile boolean print = true;

    private HostLog() {
    }

    public static void line(String topic, String text) {
        String line = "[" + topic + "] " + text;
        synchronized (LINES) {
            LINES.add(line);
        }
        if (print) {
            System.out.println(line);
        }
    }

    /** Whether lines go to standard output too (tests keep them in memory only). */
    public static void print(boolean enabled) {
        print = enabled;
    }

    public static List<String> lines() {
        synchronized (LINES) {
            return List.copyOf(LINES);
        }
    }

    public static void clear() {
        synchronized (LINES) {
            LINES.clear();
            RECEIVED.clear();
        }
    }

    /** A client decoded a mod message: logged, and kept for tests. */
    public static void received(String receiver, String channel, Object message, int size) {
        line("packet -> " + receiver, channel + " " + describe(message) + " (" + size + " bytes)");
        synchronized (LINES) {
            RECEIVED.computeIfAbsent(receiver, ignored -> new ArrayList<>()).add(message);
        }
    }

    /** The mod messages that player's client decoded since the log was cleared. */
    public static List<Object> received(String receiver) {
        synchronized (LINES) {
            return List.copyOf(RECEIVED.getOrDefault(receiver, List.of()));
        }
    }

    /** A message for the log: a record's parts by name (byte arrays by size), else its text. */
    public static String describe(Object message) {
        if (!message.getClass().isRecord()) {
            return String.valueOf(message);
        }
        List<String> parts = new ArrayList<>();
        for (RecordComponent component : message.getClass().getRecordComponents()) {
            try {
                component.getAccessor().setAccessible(true);
                Object value = component.getAccessor().invoke(message);
                parts.add(component.getName() + "=" + (value instanceof byte[] bytes ? bytes.length + " bytes" : value));
            } catch (ReflectiveOperationException failure) {
                parts.add(component.getName() + "=?");
            }
        }
        return message.getClass().getSimpleName() + "(" + String.join(", ", parts) + ")";
    }
}
