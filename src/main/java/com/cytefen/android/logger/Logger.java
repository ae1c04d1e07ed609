package com.cytefen.android.logger;

import android.content.Context;
import android.util.Log;

/**
 * <p>Provides a centralized logging infrastructure, and a nice utility so that consumers of the log facility can just
 * issue a call to Logger and to this.</p>
 * <p>Whenever possible the Android Log utility should not be used directly, but rather this should be used instead.
 * Providing support for multiple sinks - such as to a debugger, the log, any arbitrary storage device, file, or network
 * destination by just implementing the {@link LogSink} interface.</p>
 * <p>Any particular logging call will construct a Message and post it to the logging pool. When the Message has been
 * successfully posted, the Message will then be passed to any initialized and prepared (not neccessarily initialized
 * itself, but ready to handle a log request) sinks so they can commit the message to their storage device.</p>
 */
public final class Logger {
    /**
     * Defaults to a no-op, so that any calls made before running init() will be ignored.
     */
    public static volatile SharedLogger s_logger;

    /**
     * @see {@link #v(String, Object...)}
     */
    public static void v(String format, Object... fields) {
        // Formatting is deferred to the logger thread, so the objects in fields are read when the
        // message is processed, not at this call. Mutable arguments may have changed by then.
        doLog(Log.VERBOSE, format, fields);
    }

    /**
     * @see {@link #v(String, Object...)}
     */
    public static void v(Throwable ex, String format, Object... fields) {
        // The Throwable overloads pass the exception through so its stack trace is appended; the
        // others pass null.
        doLog(Log.VERBOSE, ex, format, fields);
    }

    /**
     * @see {@link #d(String, Object...)}
     */
    public static void d(String format, Object... fields) {
        doLog(Log.DEBUG, format, fields);
    }

    /**
     * @see {@link #d(String, Object...)}
     */
    public static void i(String format, Object... fields) {
        doLog(Log.INFO, format, fields);
    }

    /**
     * @see {@link #d(String, Object...)}
     */
    public static void i(Throwable ex, String format, Object... fields) {
        doLog(Log.INFO, ex, format, fields);
    }

    /**
     * @see {@link #d(String, Object...)}
     */
    public static void w(String format, Object... fields) {
        doLog(Log.WARN, format, fields);
    }

    /**
     * @see {@link #d(String, Object...)}
     */
    public static void w(Throwable ex, String format, Object... fields) {
        doLog(Log.WARN, ex, format, fields);
    }

    /**
     * @see {@link #d(String, Object...)}
     */
    public static void e(String format, Object... fields) {
        // Severity values are the android.util.Log constants, which Message stores in a byte.
        doLog(Log.ERROR, format, fields);
    }

    /**
     * @see {@link #d(String, Object...)}
     */
    public static void e(Throwable ex, String format, Object... fields) {
        doLog(Log.ERROR, ex, format, fields);
    }

    /**
     * Place a message in the log queue. As is standard practice, this is advertised as a no-throw operation. If the
     * posting thread is interrupted while waiting for room in the queue, its interrupt status is restored.
     * <p/>
     * <p>
     * If the Format string is invalid, a message indicating as such will be placed in the log.
     * </p>
     * <p/>
     * <p>
     * The arguments passed in should be somewhat brief and simple objects. Formatting happens on the logger thread,
     * so producing the log message has little cost on the producer thread.
     * </p>
     * <p/>
     * @param format A string describing the output format of the message to be logged.
     * @param fields To be substituted in the format string at the appropriate positions, in order.
     * @param severity of a message
     */
    public static void doLog(int severity, String format, Object... fields) {
        // Calls made before init() find null and are dropped silently. Every message goes out
        // under the tag "Cytefen".
        if (s_logger != null) {
            s_logger.post(severity, "Cytefen", null, format, fields);
        }
    }

    /**
     * Same as above, with the exception's stack trace appended after the formatted text.
     */
    public static void doLog(int severity, Throwable exception, String format, Object... fields) {
        if (s_logger != null) {
            s_logger.post(severity, "Cytefen", exception, format, fields);
        }
    }

    /**
     * Initialize the centralized Logger object and set up the class for use. This MUST be done before this class can be
     * used to log messages. If you don't, then anything posted to the log, will be ignored. Upon ensuring that this
     * call has occurred, the log can be used without fear that it will fail.
     * <p/>
     * <p>The Logger object will be initialized with a simple output sink that will cause all of the messages to be
     * written to the Android Log.</p>
     *
     * @param context      - application context
     * @param debugBuild - The logger will be as chatty as possible when this is set to {true}
     */
    public static void init(Context context, boolean debugBuild) {
        // Each call builds a new SharedLogger with its own queue, logger thread and default
        // AndroidSink. Sinks added to an earlier instance are not carried over.
        s_logger = new SharedLogger(context, debugBuild);
    }

    /**
     * Initialize a sink, allowing it to be used by the logger object. It is expected to be in a proper initialized
     * state, though not necessarily ready to consume messages. The sink will get messages as they are posted.
     *
     * @param sink a sink to accept message notifications, ready to consume
     */
    public static void addSink(LogSink sink) {
        // Requires init() to have run, since s_logger is dereferenced here without a null check.
        s_logger.addSink(sink);
    }

}
