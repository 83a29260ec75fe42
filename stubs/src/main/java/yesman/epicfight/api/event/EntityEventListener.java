// Stand-in for yesman.epicfight.api.event.EntityEventListener: one patch's listeners per hook, by owner.
package yesman.epicfight.api.event;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class EntityEventListener {
    private final Map<EventHook<?>, Map<Object, Consumer<?>>> listeners = new HashMap<>();

    /** Registers (or replaces) the owner's listener; an IdentifierProvider owner is keyed by its id. */
    public <E extends CancelableEvent> void registerEvent(EventHook<E> hook, Consumer<? super E> listener, Object owner) {
        listeners.computeIfAbsent(hook, h -> new LinkedHashMap<>()).put(key(owner), listener);
    }

    public void removeListener(EventHook<?> hook, Object owner) {
        Map<Object, Consumer<?>> map = listeners.get(hook);
        if (map != null) map.remove(key(owner));
    }

    @SuppressWarnings("unchecked")
    public <E extends CancelableEvent> E post(EventHook<E> hook, E event) {
        Map<Object, Consumer<?>> map = listeners.get(hook);
        if (map != null) {
            for (Consumer<?> listener : List.copyOf(map.values())) ((Consumer<? super E>) listener).accept(event);
        }
        return event;
    }

    private static Object key(Object owner) {
        return owner instanceof IdentifierProvider provider ? provider.getId() : owner;
    }
}
