// Stand-in for Epic Fight's event hook: global listeners of one event kind, by id.
package yesman.epicfight.api.event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class EventHook<E extends CancelableEvent> {
    private final Map<String, Consumer<? super E>> listeners = new LinkedHashMap<>();

    /** Registers (or replaces) the listener with this id. */
    public void registerEvent(Consumer<? super E> listener, String id) {
        listeners.put(id, listener);
    }

    public void removeEvent(String id) {
        listeners.remove(id);
    }

    /** Runs the global listeners, then the patch's own ones (when a listener is given). */
    public E post(E event, EntityEventListener patchListener) {
        for (Consumer<? super E> listener : List.copyOf(listeners.values())) listener.accept(event);
        if (patchListener != null) patchListener.post(this, event);
        return event;
    }
}
