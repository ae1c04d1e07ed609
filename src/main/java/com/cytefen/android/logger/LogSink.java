package com.cytefen.android.logger;

/**
 * @see Logger
 */
public interface LogSink {
    /**
     * Allow the sink to initialize itself, and indicate if it should continue receiving messages.
     * This may be called lots of times, check for an early return condition.
     *
     * @return whether or not the sink should continue receiving messages
     */
    boolean prepare();

    /**
     * @param message log message to handle
     */
    void log(Message message);

    /**
     * Flush log messages to the log.
     * You must post something to the output to have this called.
     * You may have to wait getFlushTimeout() milliseconds before you can expect to have this called again.
     */
    void flush();

    /**
     * @return milliseconds to wait until the next flush() call
     */
    long getFlushTimeout();
}
