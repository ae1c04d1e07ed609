/*
 * Builds MetricsThread objects whose names join the factory's prefix and a running number.
 */
package com.cytefen.android.metrics;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory creating numbered metrics threads
 */
public class MetricsThreadFactory implements ThreadFactory {
    private final String m_threadName;

    /**
     * Static, so every factory instance shares one sequence: factories "a" and "b" yield "a-1"
     * then "b-2".
     */
    private static final AtomicInteger s_count = new AtomicInteger(0);

    public MetricsThreadFactory(String name) {
        m_threadName = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        int index = s_count.incrementAndGet();

        return new MetricsThread(r, m_threadName + "-" + index);
    }
}
