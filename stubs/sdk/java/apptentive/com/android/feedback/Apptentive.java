// Stand-in for the Apptentive feedback SDK (apptentive-kit-android), written for this app's
// calls and for the product's own classes in apptentive/com/android/feedback/link. It talks to
// no server and records nothing outside the process: registering succeeds locally, and an event
// shows no interaction.
package apptentive.com.android.feedback;

import android.app.Application;

import java.util.Map;

public final class Apptentive {

    public static final Apptentive INSTANCE = new Apptentive();

    private static ApptentiveConfiguration s_configuration;
    private static ApptentiveActivityInfo s_activityInfo;

    private Apptentive() {
    }

    public static synchronized void register(Application application, ApptentiveConfiguration configuration,
            RegisterCallback callback) {
        s_configuration = configuration;
        if (callback != null) {
            callback.onComplete(new RegisterResult.Success());
        }
    }

    public static synchronized void registerApptentiveActivityInfoCallback(ApptentiveActivityInfo apptentiveActivityInfo) {
        s_activityInfo = apptentiveActivityInfo;
    }

    public static synchronized void unregisterApptentiveActivityInfoCallback() {
        s_activityInfo = null;
    }

    /** True once registered and while an activity is registered to show interactions in. */
    public synchronized boolean isRegistered() {
        return s_configuration != null && s_activityInfo != null;
    }

    /** No interactions are configured here, so every event is answered with "not shown". */
    public static void engage(String event, Map<String, Object> customData, EngagementCallback callback) {
        if (callback != null) {
            callback.onComplete(new EngagementResult.InteractionNotShown("no interaction for event " + event));
        }
    }

    public interface RegisterCallback {
        void onComplete(RegisterResult result);
    }

    public interface EngagementCallback {
        void onComplete(EngagementResult result);
    }
}
