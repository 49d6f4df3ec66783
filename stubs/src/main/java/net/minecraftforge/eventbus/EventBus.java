// Stand-in for Forge's EventBus. As Forge does, it takes a lambda listener's event type from the
// lambda itself: here from the caller's bytecode (the LambdaMetafactory call on the line of addListener).
package net.minecraftforge.eventbus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();

    private record Listener(Class<?> type, EventPriority priority, Consumer<Event> action) {
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        addListener(EventPriority.NORMAL, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        add(eventTypeOf(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(frames -> frames.filter(frame -> frame.getDeclaringClass() != EventBus.class).findFirst()).orElseThrow()),
                priority, (Consumer<Event>) listener);
    }

    @Override
    public void register(Object target) {
        Class<?> owner = target instanceof Class<?> type ? type : target.getClass();
        for (Method method : owner.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            // A @SubscribeEvent method that does not have exactly one parameter is skipped here
            // without a word, whereas Forge's register throws an IllegalArgumentException for it.
            if (subscribe == null || method.getParameterCount() != 1 || Modifier.isStatic(method.getModifiers()) != (target instanceof Class<?>)) {
                continue;
            }
            method.setAccessible(true);
            add(method.getParameterTypes()[0], subscribe.priority(), event -> {
                try {
                    method.invoke(target instanceof Class<?> ? null : target, event);
                } catch (InvocationTargetException failure) {
                    throw failure.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(failure.getCause());
                } catch (IllegalAccessException failure) {
                    throw new IllegalStateException(failure);
                }
            });
        }
    }

    private synchronized void add(Class<?> type, EventPriority priority, Consumer<Event> action) {
        listeners.add(new Listener(type, priority, action));
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> current;
        synchronized (this) {
            current = List.copyOf(listeners);
        }
        for (Listener listener : current) {
            // Once a listener cancels the event, no later listener runs here, whereas Forge still
            // calls listeners that are registered to receive canceled events; this stub has no
            // such option.
            if (!event.isCanceled() && listener.type().isInstance(event)) {
                listener.action().accept(event);
            }
        }
        return event.isCanceled();
    }

    /** The parameter type of the lambda created on the caller's line, read from the caller's class file. */
    private static Class<?> eventTypeOf(StackWalker.StackFrame caller) {
        Class<?> owner = caller.getDeclaringClass();
        Type[] found = new Type[1];
        try (InputStream in = owner.getClassLoader().getResourceAsStream(owner.getName().replace('.', '/') + ".class")) {
            new ClassReader(in.readAllBytes()).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    if (!name.equals(caller.getMethodName()) || !descriptor.equals(caller.getDescriptor())) {
                        return null;
                    }
                    return new MethodVisitor(Opcodes.ASM9) {
                        private int line;

                        @Override
                        public void visitLineNumber(int number, Label start) {
                            line = number;
                        }

                        @Override
                        public void visitInvokeDynamicInsn(String indyName, String indyDescriptor, Handle bootstrap, Object... arguments) {
                            if (line == caller.getLineNumber() && bootstrap.getOwner().equals("java/lang/invoke/LambdaMetafactory")
                                    && arguments.length > 2 && arguments[2] instanceof Type type && type.getArgumentTypes().length == 1) {
                                found[0] = type.getArgumentTypes()[0];
                            }
                        }
                    };
                }
            }, 0);
            if (found[0] == null) {
                throw new IllegalArgumentException("No listener lambda on line " + caller.getLineNumber() + " of " + owner.getName());
            }
            return Class.forName(found[0].getClassName(), false, owner.getClassLoader());
        } catch (IOException | ClassNotFoundException failure) {
            throw new IllegalStateException("Cannot read the listener type from " + owner.getName(), failure);
        }
    }
}
