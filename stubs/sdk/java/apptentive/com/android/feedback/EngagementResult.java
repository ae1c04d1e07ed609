// Stand-in for the Apptentive feedback SDK (apptentive-kit-android), written for this app's
// calls and for the product's own classes in apptentive/com/android/feedback/link. It talks to
// no server and records nothing outside the process: registering succeeds locally, and an event
// shows no interaction.
package apptentive.com.android.feedback;

public abstract class EngagementResult {

    private EngagementResult() {
    }

    public static final class InteractionShown extends EngagementResult {
        private final String m_interactionId;

        public InteractionShown(String interactionId) {
            m_interactionId = interactionId;
        }

        @Override
        public String toString() {
            return "InteractionShown(" + m_interactionId + ")";
        }
    }

    public static final class InteractionNotShown extends EngagementResult {
        private final String m_description;

        public InteractionNotShown(String description) {
            m_description = description;
        }

        @Override
        public String toString() {
            return "InteractionNotShown(" + m_description + ")";
        }
    }
}
