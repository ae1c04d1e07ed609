/*
 * Runs logging off the caller's thread. post wraps each call in a Message and puts it on a
 * bounded, fair queue of 500. One background thread, started by the constructor, takes messages
 * off the queue and hands each one to every sink. The sink list starts with an AndroidSink and is
 * replaced copy-on-write through an AtomicReference, so addSink never changes a list the thread is
 * iterating. Between messages the thread waits only until the nearest flush deadline, then lets
 * due sinks flush.
 */
package com.cytefen.android.logger;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class SharedLogger {
    public final BlockingQueue<Message>    m_messageQueue;

    public final AtomicReference<ArrayList<LogSink>> m_sinks;

    public final boolean m_debugMode;

    public SharedLogger(Context context, boolean debugMode) {
        m_debugMode = debugMode;
        ArrayList<LogSink> sinks = new ArrayList<>(5);
        // Initialize a basic Android log output sink
        sinks.add(new AndroidSink(context, debugMode));

        m_sinks = new AtomicReference<>(sinks);

        // Create a queue of defined limit
        m_messageQueue = new ArrayBlockingQueue<>(500, true);

        // The thread never stops, and each SharedLogger constructed starts another one.
        new Thread(new RunLoop(), "Logger Thread").start();
    }

    public void post(int severity, String tag, Throwable exception, String format, Object... fields) {
        Message message = new Message(severity, tag, exception, format, fields);

        boolean interrupted = false;
        while (true) {
            try {
                // Waits up to 50 ms for room. If the queue stays full, the message is dropped and
                // an error goes straight to the system log, so the caller is not blocked for
                // longer.
                if (!m_messageQueue.offer(message, 50, TimeUnit.MILLISECONDS)) {
                    Log.e("Cytefen", "unable to log message " + message + ", dropping");
                }
                break;
            } catch (InterruptedException ignored) {
                // An interrupt retries the offer, and the flag is restored afterwards, so neither
                // the message nor the interrupt status is lost.
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public void addSink(LogSink sink) {
        ArrayList<LogSink> prev;
        ArrayList<LogSink> next;
        // Retries if another addSink swapped the list between get and compareAndSet, so concurrent
        // adds are kept. A sink added twice is called twice.
        do {
            prev = m_sinks.get();
            next = new ArrayList<>(prev);
            next.add(sink);
        } while (!m_sinks.compareAndSet(prev, next));
    }

    public final class RunLoop implements Runnable {
        public long m_lastWakeup;
        public long                    m_nextTimeout;
        private final IdentityHashMap<LogSink, Long> m_sinkWakeups = new IdentityHashMap<>();

        public RunLoop() {
            m_nextTimeout = Long.MAX_VALUE;
        }

        @Override
        public void run() {
            // Runtime failures from a sink are logged and interrupts are ignored, so the loop
            // never exits.
            while (true) {
                try {
                    loopIteration();
                } catch (InterruptedException ignored) {
                } catch (RuntimeException ex) {
                    Log.e("Cytefen", "unable to log message, dropping", ex);
                }
            }
        }

        public final void loopIteration() throws InterruptedException {
            // With no flush deadline pending, the thread blocks until a message arrives. Otherwise
            // poll returns null when the deadline passes, which makes this a flush-only pass.
            Message msg = (m_nextTimeout == Long.MAX_VALUE) ?
                          m_messageQueue.take() :
                          m_messageQueue.poll(m_nextTimeout, TimeUnit.MILLISECONDS);
            long uptime = SystemClock.uptimeMillis();
            ArrayList<LogSink> sinks = m_sinks.get();

            m_nextTimeout = Long.MAX_VALUE;

            for (int i = 0, s = sinks.size(); i < s; ++i) {
                LogSink sink = sinks.get(i);
                // Elapsed is measured from the sink's own last log or flush. m_lastWakeup starts
                // at 0, so a sink's first elapsed is the full uptime. An equal uptime yields
                // Long.MAX_VALUE, which forces the flush branch.
                Long since = m_sinkWakeups.get(sink);
                long last = (since != null) ? since : m_lastWakeup;
                long elapsed = (uptime > last) ? (uptime - last) : Long.MAX_VALUE;
                long timeout = handleSink(sink, msg, elapsed);
                if (msg != null || elapsed >= sink.getFlushTimeout()) {
                    m_sinkWakeups.put(sink, uptime);
                }
                // Example: sinks returning 3000 and Long.MAX_VALUE make the next wait 3000 ms.
                m_nextTimeout = Math.min(m_nextTimeout, timeout);
            }
            m_lastWakeup = uptime;
        }

        public final long handleSink(LogSink sink, Message msg, long elapsed) {
            if (!sink.prepare()) {
                return Long.MAX_VALUE;
            }

            if (msg != null) {
                sink.log(msg);
                return sink.getFlushTimeout();
            }

            long timeout = sink.getFlushTimeout();
            // Example: with a timeout of 1000 and an elapsed time of 400, the sink waits another
            // 600 ms before flushing.
            if (timeout > elapsed) {
                return timeout - elapsed;
            }

            sink.flush();
            timeout = sink.getFlushTimeout();
            return timeout;
        }
    }

}
