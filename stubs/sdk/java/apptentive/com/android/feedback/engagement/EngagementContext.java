// Stand-in for the Apptentive feedback SDK (apptentive-kit-android), written for this app's
// calls and for the product's own classes in apptentive/com/android/feedback/link. It talks to
// no server and records nothing outside the process: registering succeeds locally, and an event
// shows no interaction.
package apptentive.com.android.feedback.engagement;

import android.app.Activity;

import java.util.concurrent.Executor;

/** What an interaction launcher is handed: the activity to show in and where to run its work. */
public final class EngagementContext {

    private final Activity m_appActivity;
    private final Executors m_executors;

    public EngagementContext(Activity appActivity, Executors executors) {
        m_appActivity = appActivity;
        m_executors = executors;
    }

    public Activity getAppActivity() {
        return m_appActivity;
    }

    public Executors getExecutors() {
        return m_executors;
    }

    public static final class Executors {
        private final Executor m_main;

        public Executors(Executor main) {
            m_main = main;
        }

        public Executor getMain() {
            return m_main;
        }
    }
}
