package com.cytefen.android.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A helper class to trigger a timer event at a given interval on the main thread.
 */
public final class IntervalTimer {
    public final Handler m_handler;
    public final ReentrantLock m_runnableLock;
    public Runnable m_runnable;

    /**
     * IntervalTimer listener callback
     */
    public interface TimerListener {
        /**
         * get called at the appropriate interval.
         */
        void onTime();
    }

    public IntervalTimer() {
        m_handler = new Handler(Looper.getMainLooper());
        m_runnableLock = new ReentrantLock();
    }

    /**
     * Start the timer with the given interval.
     * @param milliseconds interval for the timer
     * @param listener interval event handler
     */
    public void start(final int milliseconds, final TimerListener listener) {
        // run() reads m_runnable on the main thread, so every access holds m_runnableLock.
        m_runnableLock.lock();
        try {
            // Only one timer chain may be active at a time.
            if (m_runnable != null)
                throw new IllegalStateException("start() called before stop()");

            m_runnable = new Runnable() {
                @Override
                public void run() {
                    m_runnableLock.lock();
                    try {
                        // A run already queued when stop() or a restart replaced m_runnable exits
                        // here without re-posting.
                        if (m_runnable != this)
                            return;

                        listener.onTime();
                        // Re-posting after onTime() measures the interval from the end of the
                        // callback, so periods drift by its duration. The lock is reentrant, so
                        // onTime() may call stop().
                        m_handler.postDelayed(this, milliseconds);
                    } finally {
                        m_runnableLock.unlock();
                    }
                }
            };
            m_handler.postDelayed(m_runnable, milliseconds);
        } finally {
            m_runnableLock.unlock();
        }
    }

    /**
     * Stops the timer; it can then be started again.
     */
    public void stop() {
        m_runnableLock.lock();
        try {
            m_handler.removeCallbacks(m_runnable);
            m_runnable = null;
        } finally {
            m_runnableLock.unlock();
        }
    }
}
