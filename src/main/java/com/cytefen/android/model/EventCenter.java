package com.cytefen.android.model;

import com.cytefen.android.model.events.Event;
import com.cytefen.android.model.events.EventHandler;
import com.cytefen.android.util.ListenerSet;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The EventCenter provides a loose dispatching system for delivering events associated with objects.  This decouples
 * reporting of business events from their handling, to which the reporting object can then be ignorant.
 */
public final class EventCenter {

    /**
     * A sentinel key for events not tied to a particular object. Because it is held in a static
     * field, its entry is never collected.
     */
    public static final Object GLOBAL = new Object();  // the global event target

    // MAINTENANCE_SCHEDULED   Event key posted when maintenance is scheduled.
    public static final String MAINTENANCE_SCHEDULED = EventCenter.class.getName() + "/MaintenanceScheduled";


    /**
     * Registers a handler for a particular event posted by a particular delivery target.
     * <p>
     * The registration goes away when the source is garbage collected.
     */
    public static synchronized void registerHandler(final Object source, final String eventKey, final EventHandler handler) {
        // WeakHashMap keeps an entry only while the source is strongly reachable elsewhere. Keys
        // are matched by equals and hashCode.
        ObjectEventDispatcher dispatcher = s_handlers.get(source);
        if (dispatcher == null) {
            dispatcher = new ObjectEventDispatcher(eventKey, handler);
            s_handlers.put(source, dispatcher);
        } else {
            dispatcher.registerHandler(eventKey, handler);
        }
    }

    /**
     * Deregisters an existing handler of a particular event posted by a particular delivery target.
     */
    public static synchronized void deregisterHandler(final Object source, final String eventKey, final EventHandler handler) {
        // Requires an earlier registration for this source and key. The dispatcher and listener
        // set are dereferenced without a null check.
        final ObjectEventDispatcher dispatcher = s_handlers.get(source);
        dispatcher.deregisterHandler(eventKey, handler);
        if (dispatcher.isEmpty()) {
            s_handlers.remove(source);
        }
    }

    /**
     * Delivers the event (as described by the event key) to the target.  All handlers for this event will be called.
     */
    public static synchronized void postEvent(final Object target, final String eventKey, final Event e) {
        // Returns at once. Handlers run later on the target's sequential queue, so events for one
        // target arrive in the order they were posted.
        final ObjectEventDispatcher dispatcher = s_handlers.get(target);
        if (dispatcher == null) {
            return;     // no handlers
        }
        dispatcher.postEvent(eventKey, e);
    }

    private EventCenter() {
    }

    private static final Map<Object, ObjectEventDispatcher> s_handlers = new WeakHashMap<>();

    private static class ObjectEventDispatcher {

        /**
         * A new dispatcher always starts with the handler that caused its creation.
         */
        ObjectEventDispatcher(final String eventKey, final EventHandler handler) {
            final ListenerSet<EventHandler> listeners = new ListenerSet<>();
            m_handlers.put(eventKey, listeners);
            listeners.addListener(handler);
        }

        synchronized void registerHandler(final String eventKey, final EventHandler handler) {
            final ListenerSet<EventHandler> listeners = m_handlers.get(eventKey);
            if (listeners == null) {
                final ListenerSet<EventHandler> news = new ListenerSet<>();
                m_handlers.put(eventKey, news);
                news.addListener(handler);
            } else {
                listeners.addListener(handler);
            }
        }

        synchronized void deregisterHandler(final String eventKey, final EventHandler handler) {
            final ListenerSet<EventHandler> listeners = m_handlers.get(eventKey);
            listeners.removeListener(handler);
            if (listeners.isEmpty()) {
                m_handlers.remove(eventKey);
            }
        }

        synchronized boolean isEmpty() {
            return m_handlers.isEmpty();
        }

        void postEvent(final String eventKey, final Event event) {
            m_queue.execute(() -> {
                ListenerSet<EventHandler> listeners;
                // The lookup runs under the dispatcher lock, but handlers run after it is
                // released. A set removed after the lookup is still iterated.
                synchronized (ObjectEventDispatcher.this) {
                    listeners = m_handlers.get(eventKey);
                    if (listeners == null) {
                        return;
                    }
                }
                listeners.forEachListener(handler -> handler.handle(event));
            });
        }

        private final Map<String, ListenerSet<EventHandler>> m_handlers = new HashMap<>();
        /**
         * Each dispatcher has its own sequential queue, so ordering holds per target, not across
         * targets.
         */
        private final Dispatcher.Queue m_queue = Dispatcher.getGlobal().newSequentialQueue();
    }


}
