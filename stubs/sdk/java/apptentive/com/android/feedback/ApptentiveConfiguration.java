// Stand-in for the Apptentive feedback SDK (apptentive-kit-android), written for this app's
// calls and for the product's own classes in apptentive/com/android/feedback/link. It talks to
// no server and records nothing outside the process: registering succeeds locally, and an event
// shows no interaction.
package apptentive.com.android.feedback;

import apptentive.com.android.util.LogLevel;

public final class ApptentiveConfiguration {

    private final String m_apptentiveKey;
    private final String m_apptentiveSignature;
    private LogLevel m_logLevel = LogLevel.Info;

    public ApptentiveConfiguration(String apptentiveKey, String apptentiveSignature) {
        m_apptentiveKey = apptentiveKey;
        m_apptentiveSignature = apptentiveSignature;
    }

    public void setLogLevel(LogLevel logLevel) {
        m_logLevel = logLevel;
    }

    public LogLevel getLogLevel() {
        return m_logLevel;
    }
}
