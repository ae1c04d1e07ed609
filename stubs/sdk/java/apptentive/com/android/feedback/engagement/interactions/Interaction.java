// Stand-in for the Apptentive feedback SDK (apptentive-kit-android), written for this app's
// calls and for the product's own classes in apptentive/com/android/feedback/link. It talks to
// no server and records nothing outside the process: registering succeeds locally, and an event
// shows no interaction.
package apptentive.com.android.feedback.engagement.interactions;

public abstract class Interaction {

    private final String m_id;
    private final InteractionType m_type;

    protected Interaction(String id, InteractionType type) {
        m_id = id;
        m_type = type;
    }

    public String getId() {
        return m_id;
    }

    public InteractionType getType() {
        return m_type;
    }
}
