/*
 * Names each new thread with this factory's prefix, a hyphen and a number from one counter shared
 * by all instances, so numbers never repeat across factories.
 */
package com.cytefen.android.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class CytefenThreadFactory implements ThreadFactory
{
    public static final AtomicInteger s_count = new AtomicInteger(0);

    public final String m_threadName;

    public CytefenThreadFactory(String name)
    {
        m_threadName = name;
    }

    @Override
    public Thread newThread(Runnable r)
    {
        int number = s_count.incrementAndGet();
        return new Thread(r, m_threadName + '-' + number);
    }
}
