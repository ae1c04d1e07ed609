// Stand-in for Firebase Performance's Trace (firebase-perf), written for this app's calls: it
// measures its own start and stop time and holds its attributes and metrics in memory.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Trace {

    private final String m_name;
    private final Map<String, String> m_attributes = new HashMap<>();
    private final Map<String, Long> m_metrics = new HashMap<>();
    private long m_startMillis = -1;
    private long m_stopMillis = -1;

    public Trace(String name) {
        m_name = name;
    }

    public synchronized void start() {
        m_startMillis = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        m_stopMillis = SystemClock.elapsedRealtime();
    }

    public synchronized void putAttribute(String attribute, String value) {
        m_attributes.put(attribute, value);
    }

    public synchronized Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(new HashMap<>(m_attributes));
    }

    public synchronized void incrementMetric(String metricName, long incrementBy) {
        Long current = m_metrics.get(metricName);
        m_metrics.put(metricName, (current == null ? 0 : current) + incrementBy);
    }

    @Override
    public String toString() {
        return "Trace(" + m_name + ")";
    }
}
