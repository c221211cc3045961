package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Stand-in of Forge's event bus: registers a class's static {@code @SubscribeEvent} methods, an object's others. */
public class EventBus {

    private final List<Consumer<Event>> listeners = new ArrayList<>();

    public void register(Object target) {
        boolean isClass = target instanceof Class;
        for (Method method : (isClass ? (Class<?>) target : target.getClass()).getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == isClass) {
                listeners.add(event -> {
                    try {
                        if (method.getParameterTypes()[0].isInstance(event)) {
                            method.invoke(isClass ? null : target, event);
                        }
                    } catch (ReflectiveOperationException e) {
                        throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e);
                    }
                });
            }
        }
    }

    /**
     * Calls listeners in registration order and returns nothing; Forge's orders them by priority
     * and returns whether the event was cancelled.
     */
    public void post(Event event) {
        listeners.forEach(listener -> listener.accept(event));
    }
}
