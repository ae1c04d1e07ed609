// Stand-in for the Apptentive feedback SDK (apptentive-kit-android), written for this app's
// calls and for the product's own classes in apptentive/com/android/feedback/link. It talks to
// no server and records nothing outside the process: registering succeeds locally, and an event
// shows no interaction.
// It opens the interaction's URL or deep link with the system's view intent; a link to a new
// target opens in a new task.
package apptentive.com.android.feedback.link

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import apptentive.com.android.feedback.engagement.EngagementContext
import apptentive.com.android.util.Log
import apptentive.com.android.util.LogTags

internal object LinkNavigator {
    fun navigate(engagementContext: EngagementContext, activity: Activity, interaction: NavigateToLinkInteraction) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(interaction.url))
        if (interaction.target == NavigateToLinkInteraction.Target.new) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.i(LogTags.INTERACTIONS, "No activity to open ${interaction.url}")
        }
    }
}
