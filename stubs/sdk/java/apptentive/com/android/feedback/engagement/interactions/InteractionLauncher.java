// Stand-in for the Apptentive feedback SDK (apptentive-kit-android), written for this app's
// calls and for the product's own classes in apptentive/com/android/feedback/link. It talks to
// no server and records nothing outside the process: registering succeeds locally, and an event
// shows no interaction.
package apptentive.com.android.feedback.engagement.interactions;

import apptentive.com.android.feedback.engagement.EngagementContext;

public interface InteractionLauncher<T extends Interaction> {
    void launchInteraction(EngagementContext engagementContext, T interaction);
}
