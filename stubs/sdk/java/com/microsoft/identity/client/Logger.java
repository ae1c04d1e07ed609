// Stand-in for Microsoft Authentication Library (MSAL, com.microsoft.identity.client), written
// for this app's calls. No Microsoft sign-in is reached: an interactive request ends as
// cancelled and a silent one fails with "no account", so the app's own cancel and error paths run.
package com.microsoft.identity.client;

public final class Logger {

    private static final Logger s_instance = new Logger();

    private boolean m_enablePII;
    private LogLevel m_logLevel = LogLevel.WARNING;
    private ILoggerCallback m_externalLogger;

    private Logger() {
    }

    public static Logger getInstance() {
        return s_instance;
    }

    public synchronized void setEnablePII(boolean enablePII) {
        m_enablePII = enablePII;
    }

    public synchronized void setLogLevel(LogLevel logLevel) {
        m_logLevel = logLevel;
    }

    public synchronized void setExternalLogger(ILoggerCallback externalLogger) {
        m_externalLogger = externalLogger;
    }

    /** Hands a line at or above the set level to the external logger. */
    synchronized void log(String tag, LogLevel level, String message) {
        if (m_externalLogger != null && level.ordinal() <= m_logLevel.ordinal()) {
            m_externalLogger.log(tag, level, message, false);
        }
    }

    public enum LogLevel {
        ERROR, WARNING, INFO, VERBOSE
    }

    public interface ILoggerCallback {
        void log(String tag, LogLevel logLevel, String message, boolean containsPII);
    }
}
