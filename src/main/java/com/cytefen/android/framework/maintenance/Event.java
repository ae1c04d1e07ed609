package com.cytefen.android.framework.maintenance;

import java.util.HashMap;
import java.util.Map;

/**
 * A generic event for communicating between parts of the app. An event contains key/value pairs, keys are strings
 * and the values can be anything.
 */

public class Event {

    /**
     * setValue and getValue lock this event, so a payload filled on one thread can be read by a
     * handler running on a sender's queue thread.
     */
    public final Map<String, Object> m_values = new HashMap<>();

    /**
     * Sets a value in the event
     * @param key the key
     * @param value the value
     */
    public synchronized void setValue(String key, Object value) {
        m_values.put(key, value);
    }

    /**
     * Gets a value in the event
     * @param key the key to retrieve
     * @return the value
     */
    public synchronized Object getValue(String key) {
        return m_values.get(key);
    }
}
