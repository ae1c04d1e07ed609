// Stand-in for the Apptentive feedback SDK (apptentive-kit-android), written for this app's
// calls and for the product's own classes in apptentive/com/android/feedback/link. It talks to
// no server and records nothing outside the process: registering succeeds locally, and an event
// shows no interaction.
package apptentive.com.android.util;

public final class LogTag {

    private final String m_name;

    public LogTag(String name) {
        m_name = name;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
