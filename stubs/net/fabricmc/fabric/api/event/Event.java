// Stand-in for Fabric API's event: listeners in order of registration, called through the invoker.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    private Event(final Function<List<T>, T> invokerFactory) {
        invoker = invokerFactory.apply(listeners);
    }

    public static <A> Event<Consumer<A>> consumers() {
        return new Event<>(listeners -> a -> listeners.forEach(listener -> listener.accept(a)));
    }

    public static <A, B> Event<BiConsumer<A, B>> biConsumers() {
        return new Event<>(listeners -> (a, b) -> listeners.forEach(listener -> listener.accept(a, b)));
    }

    /**
     * Fabric's register rejects a null listener; this stub accepts it.
     */
    public void register(final T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
