/*
 * Writes each message to the Android system log under the message's own severity and tag. Messages
 * are formatted into one reused buffer, so log must not run on two threads at once. Nothing is
 * kept between calls, so flush does nothing and the flush timeout never expires.
 */
package com.cytefen.android.logger;

import android.content.Context;
import android.util.Log;

/**
 * Android logging sink
 */
public final class AndroidSink implements LogSink {
    public final StringBuilder                  m_buffer;

    public final boolean m_debugMode;

    /**
     * @param context context
     */
    public AndroidSink(Context context, boolean debugMode) {
        m_debugMode = debugMode;
        m_buffer = new StringBuilder(256);
    }

    @Override
    public boolean prepare() {
        return true;
    }

    @Override
    public void log(Message message) {
        int severity = message.getSeverity();
        String tag = message.getTag();

        if (!isMessageLoggable(severity, tag)) {
            return;
        }

        // Options 0 leave out the time-and-thread prefix and the trailing newline.
        message.format(0, m_buffer);
        try {
            //noinspection CallToAndroidLowLevelLogging
            Log.println(severity, tag, m_buffer.toString());
        } finally {
            // Cleared in finally, so text left by a failed println is not prepended to the next
            // message.
            m_buffer.setLength(0);
        }
    }

    public final boolean isMessageLoggable(int severity, String tag) {
        // Debug mode logs every severity. Otherwise the system's per-tag level, checked through
        // Log.isLoggable, decides.
        return m_debugMode || Log.isLoggable(tag, severity);
    }

    @Override
    public long getFlushTimeout() {
        // idle indefinitely
        return Long.MAX_VALUE;
    }

    @Override
    public void flush() {
        // nothing to flush
    }
}
