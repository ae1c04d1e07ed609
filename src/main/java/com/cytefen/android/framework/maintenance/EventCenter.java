package com.cytefen.android.framework.maintenance;

import com.cytefen.android.util.ListenerSet;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A simple event dispatching system. Any object may {@code registerHandler} an event handler
 * which will be called when an event is posted with {@code postEvent}. Handlers are registered
 * per sender and receive only the events posted by that sender.
 *
 * Events posted for a sender are all sent to that sender's sequential Dispatcher.Queue, in order
 * to avoid concurrent invocation of its event handlers. Events will be delivered in the order they
 * are posted to the queue.
 *
 * All APIs are thread safe.
 */
public final class EventCenter {
    public static final String MAINTENANCE_SCHEDULED = EventCenter.class.getName() + "/MaintenanceScheduled";

    /**
     * Use GLOBAL to register for global events
     */
    public static final Object GLOBAL = new Object();

    /**
     * Registers an EventHandler that will receive an event of a certain type posted by an object
     *
     * @param sender object that calls postEvent()
     * @param type type of event to obtain notification from
     * @param handler handler that will receive posted events
     */
    public static synchronized void registerHandler(Object sender, String type, EventHandler handler) {
        // Every static method here locks the EventCenter class, so this lookup and the put below
        // cannot race with another registration for the same sender.
        ObjectEventDispatcher dispatcher = s_handlers.get(sender);
        if (dispatcher == null) {
            // The first handler for a sender creates its dispatcher, and with it that sender's
            // sequential queue.
            s_handlers.put(sender, new ObjectEventDispatcher(type, handler));
            return;
        }
        dispatcher.registerHandler(type, handler);
    }

    /**
     * Deregisters a given event handler
     *
     * @param sender object that calls postEvent()
     * @param type type of event
     * @param handler handler that will no longer receive posted events
     */
    public static synchronized void deregisterHandler(Object sender, String type,
            EventHandler handler) {
        // Requires an earlier registerHandler for this sender; otherwise dispatcher is null and
        // the next line throws NullPointerException.
        ObjectEventDispatcher dispatcher = s_handlers.get(sender);
        dispatcher.deregisterHandler(type, handler);
        // Removing an empty dispatcher lets postEvent for this sender return early without queuing
        // anything.
        if (dispatcher.isEmpty()) {
            s_handlers.remove(sender);
        }
    }

    /**
     * Posts an event to be delivered to all registered handlers for that sender and type. Ignored
     * if no handlers are registered.
     *
     * @param sender sender of the event
     * @param type type of event to be posted
     * @param event event payload
     */
    public static synchronized void postEvent(Object sender, String type, Event event) {
        ObjectEventDispatcher dispatcher = s_handlers.get(sender);
        if (dispatcher == null) {
            return;
        }
        dispatcher.postEvent(type, event);
    }

    /**
     * Weak keys: an entry goes away once its sender is no longer strongly referenced elsewhere, so
     * registering does not keep a sender alive. GLOBAL is held by a static field, so its entry
     * stays.
     */
    public static final Map<Object, ObjectEventDispatcher> s_handlers = new WeakHashMap<>();

    public static class ObjectEventDispatcher {
        public final Map<String, ListenerSet<EventHandler>> m_handlers = new HashMap<>();
        /**
         * One queue per sender, so one sender's events run one at a time in posting order,
         * separately from other senders' queues.
         */
        public final Dispatcher.Queue m_queue = Dispatcher.getGlobal().newSequentialQueue();

        public ObjectEventDispatcher(String type, EventHandler handler) {
            ListenerSet<EventHandler> set = new ListenerSet<>();
            m_handlers.put(type, set);
            set.addListener(handler);
        }

        public synchronized void registerHandler(String type, EventHandler handler) {
            ListenerSet<EventHandler> set = m_handlers.get(type);
            if (set == null) {
                set = new ListenerSet<>();
                m_handlers.put(type, set);
                set.addListener(handler);
                return;
            }
            set.addListener(handler);
        }

        public synchronized void deregisterHandler(String type, EventHandler handler) {
            ListenerSet<EventHandler> set = m_handlers.get(type);
            set.removeListener(handler);
            if (set.isEmpty()) {
                m_handlers.remove(type);
            }
        }

        public synchronized boolean isEmpty() {
            return m_handlers.isEmpty();
        }

        /**
         * Not synchronized itself; EventCenter.postEvent already holds the class lock while
         * queuing.
         */
        public void postEvent(final String type, final Event event) {
            m_queue.execute(() -> {
                ListenerSet<EventHandler> set;
                // The handler set is looked up when the task runs, not when posted, so a type
                // deregistered in between receives nothing. The lock matches registerHandler and
                // deregisterHandler.
                synchronized (ObjectEventDispatcher.this) {
                    set = m_handlers.get(type);
                }
                if (set == null) {
                    return;
                }
                set.forEachListener(eventHandler -> eventHandler.handle(event));
            });
        }
    }
}
