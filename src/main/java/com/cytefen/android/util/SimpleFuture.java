/*
 * Holds one result: a producer calls put once, and get blocks until then on a latch with a count
 * of one. Cancel always returns false and isCancelled always reports false.
 */
package com.cytefen.android.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final public class SimpleFuture<V> implements Future<V>
{
    /**
     * The latch reaching zero is the done signal. Because countDown runs after the value is
     * written, a reader returning from await sees that value.
     */
    private final CountDownLatch m_latch = new CountDownLatch(1);
    private boolean m_isSet;
    private V m_value;

    public SimpleFuture()
    {
    }

    @Override
    public boolean isDone()
    {
        return m_latch.getCount() == 0;
    }

    @Override
    public boolean isCancelled()
    {
        return false;
    }

    @Override
    public V get() throws InterruptedException
    {
        m_latch.await();
        return m_value;
    }

    @Override
    public V get(long timeout, final TimeUnit unit) throws InterruptedException, TimeoutException
    {
        // If the wait runs out before put, this throws TimeoutException rather than returning
        // null.
        if (m_latch.await(timeout, unit))
        {
            return m_value;
        }
        else
        {
            throw new TimeoutException();
        }
    }

    @Override
    public boolean cancel(boolean mayInterrupt)
    {
        return false;
    }

    /**
     * The lock and m_isSet make a second put throw instead of replacing a value that readers may
     * already hold.
     */
    synchronized public void put(final V value)
    {
        if (m_isSet)
        {
            throw new IllegalStateException("value is already set");
        }
        m_value = value;
        m_isSet = true;
        m_latch.countDown();
    }
}
