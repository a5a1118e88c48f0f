/* Stand-in for Epic Fight's PlayerEventListener: listeners of a player patch, added and removed per event type under a UUID, fired in order. */
package yesman.epicfight.world.entity.eventlistener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Listeners are kept per event type under a UUID, re-adding a UUID replacing its listener;
 * triggering runs a copy in insertion order and returns the cancel flag.
 */
public class PlayerEventListener {
    private final Map<EventType<?>, Map<UUID, Consumer<?>>> listeners = new HashMap<>();

    public <T extends PlayerEvent<?>> void addEventListener(EventType<T> type, UUID uuid, Consumer<T> listener) {
        listeners.computeIfAbsent(type, ignored -> new LinkedHashMap<>()).put(uuid, listener);
    }

    public void removeListener(EventType<?> type, UUID uuid) {
        Map<UUID, Consumer<?>> byUuid = listeners.get(type);
        if (byUuid != null) {
            byUuid.remove(uuid);
        }
    }

    /** Calls every listener of the type; returns whether one cancelled the event. */
    @SuppressWarnings("unchecked")
    public <T extends PlayerEvent<?>> boolean triggerEvents(EventType<T> type, T event) {
        for (Consumer<?> listener : new ArrayList<>(listeners.getOrDefault(type, Map.of()).values())) {
            ((Consumer<T>) listener).accept(event);
        }
        return event.isCanceled();
    }

    public static final class EventType<T extends PlayerEvent<?>> {
        public static final EventType<DealDamageEvent.Hurt> DEAL_DAMAGE_EVENT_HURT = new EventType<>();
        public static final EventType<HurtEvent.Pre> HURT_EVENT_PRE = new EventType<>();
        public static final EventType<SkillCastEvent> SKILL_CAST_EVENT = new EventType<>();
        public static final EventType<AnimationBeginEvent> ANIMATION_BEGIN_EVENT = new EventType<>();
        public static final EventType<AnimationEndEvent> ANIMATION_END_EVENT = new EventType<>();

        private EventType() {
        }
    }
}
