// Stand-in for the Apptentive feedback SDK (apptentive-kit-android), written for this app's
// calls and for the product's own classes in apptentive/com/android/feedback/link. It talks to
// no server and records nothing outside the process: registering succeeds locally, and an event
// shows no interaction.
package apptentive.com.android.feedback;

public abstract class RegisterResult {

    private RegisterResult() {
    }

    public static final class Success extends RegisterResult {
        @Override
        public String toString() {
            return "Success";
        }
    }

    public static final class Failure extends RegisterResult {
        private final String m_message;

        public Failure(String message) {
            m_message = message;
        }

        @Override
        public String toString() {
            return "Failure(" + m_message + ")";
        }
    }
}
