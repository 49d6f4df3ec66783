// Stand-in for Simple Voice Chat's EventRegistration: the plugins' listeners, which SVC calls with its events.
package de.maxhenkel.voicechat.api.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventRegistration {
    private final List<Listener<?>> listeners = new ArrayList<>();

    private record Listener<T>(Class<T> type, Consumer<T> action) {
        void accept(Object event) {
            if (type.isInstance(event)) {
                action.accept(type.cast(event));
            }
        }
    }

    public <T> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
        listeners.add(new Listener<>(eventClass, onEvent));
    }

    /** SVC posts an event to every listener of its type. */
    public void post(Object event) {
        listeners.forEach(listener -> listener.accept(event));
    }
}
