/* Stand-in for Epic Fight's PlayerEventListener: listeners per event type, keyed by UUID (adding under the same UUID replaces). */
package yesman.epicfight.world.entity.eventlistener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class PlayerEventListener {
    private final Map<EventType<?>, Map<UUID, Consumer<?>>> listeners = new HashMap<>();

    public <T extends PlayerEvent> void addEventListener(EventType<T> type, UUID uuid, Consumer<T> listener) {
        listeners.computeIfAbsent(type, key -> new LinkedHashMap<>()).put(uuid, listener);
    }

    public <T extends PlayerEvent> void removeListener(EventType<T> type, UUID uuid) {
        listeners.getOrDefault(type, new HashMap<>()).remove(uuid);
    }

    /** Calls every listener of the type; true when one cancelled the event. */
    @SuppressWarnings("unchecked")
    public <T extends PlayerEvent> boolean triggerEvents(EventType<T> type, T event) {
        for (Consumer<?> listener : List.copyOf(listeners.getOrDefault(type, Map.of()).values())) {
            ((Consumer<T>) listener).accept(event);
        }
        return event.isCanceled();
    }

    public static final class EventType<T extends PlayerEvent> {
        public static final EventType<SkillCastEvent> SKILL_CAST_EVENT = new EventType<>();
    }
}
