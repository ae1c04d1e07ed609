/*
 * Holds named values of any type in a map so components can pass them to an event handler; both
 * accessors lock on the instance.
 */
package com.cytefen.android.model.events;

import java.util.HashMap;
import java.util.Map;

/** Event object for passing params in message passing system */
public class Event {
    private Map<String, Object> m_values;

    public Event() {
        m_values = new HashMap<>();
    }

    public synchronized void setValue(String key, Object value) {
        if (m_values == null) {
            m_values = new HashMap<>();
        }

        m_values.put(key, value);
    }

    public synchronized Object getValue(String key) {
        // Returns null both for a missing key and for a key stored with a null value.
        return m_values.get(key);
    }
}
