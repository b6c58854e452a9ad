/*
 * In-memory publish/subscribe bus that holds every posted event in a queue until drainQueue()
 * runs, then delivers events directly. Subscribers register per exact event class with an
 * executor, and each delivery is submitted to that executor. The queue field and the subscriber
 * map are guarded by the instance lock.
 */
package app.di3;

import events.Event;
import events.EventPoster;
import events.Subscriber;
import events.SubscriberRegistry;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import static app.di3.Preconditions.checkNotNull;

/** Simple, in-memory event bus. */
class EventBus implements EventPoster, SubscriberRegistry {
    private final Executor executor;

    /**
     * Keyed by the exact class from Event.eventClass(), so a subscriber to a supertype gets no
     * subtype events; subscribing the same subscriber twice replaces its executor.
     */
    private final Map<Class<?>, ConcurrentHashMap<Subscriber<Object>, Executor>> subscribers =
            new HashMap<>();

    // Events posted before the queue is drained wait here; null once drained.
    private Queue<Event<?>> queuedEvents = new ArrayDeque<>();

    EventBus(Executor executor) {
        this.executor = executor;
    }

    @SuppressWarnings("unchecked")
    private synchronized Set<Map.Entry<Subscriber<Object>, Executor>> findSubscribers(Event<?> event) {
        final Map<Subscriber<Object>, Executor> map = subscribers.get(event.eventClass());
        // Returns the live entry set of the concurrent map, so iteration outside the lock
        // tolerates concurrent subscribes.
        return map == null
                ? Collections.emptySet()
                : map.entrySet();
    }

    @SuppressWarnings("unchecked")
    private static void dispatch(Map.Entry e, Event event) {
        ((Subscriber)e.getKey()).handle(event);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> void subscribe(
            Class<T> eventType,
            Executor executor,
            Subscriber<? super T> consumer
    ) {
        checkNotNull(eventType);
        checkNotNull(consumer);
        checkNotNull(executor);

        if (!subscribers.containsKey(eventType)) {
            subscribers.put(eventType, new ConcurrentHashMap<>());
        }
        subscribers.get(eventType).put((Subscriber<Object>) consumer, executor);
    }

    @Override
    public <T> void subscribe(Class<T> eventType, Subscriber<? super T> subscriber) {
        // Uses the executor given at construction as the default.
        subscribe(eventType, executor, subscriber);
    }

    void drainQueue() {
        final Collection<Event<?>> drainedEvents;
        synchronized (this) {
            if (queuedEvents != null) {
                drainedEvents = queuedEvents;
                // Setting the queue to null switches post() to direct delivery for good, so a
                // later drainQueue() finds nothing and does nothing.
                queuedEvents = null;
            } else {
                drainedEvents = null;
            }
        }

        if (drainedEvents != null) {
            for (Event<?> event : drainedEvents) {
                // The queue is already null here, so re-posting dispatches rather than re-queues.
                post(event);
            }
        }
    }

    public void post(Event<?> event) {
        checkNotNull(event);

        synchronized (this) {
            if (queuedEvents != null) {
                queuedEvents.add(event);
                return;
            }
        }

        // An event class with no subscribers yields an empty set and is silently dropped.
        for (Map.Entry<Subscriber<Object>, Executor> entry : findSubscribers(event)) {
            entry.getValue().execute(() -> dispatch(entry, event));
        }
    }
}
