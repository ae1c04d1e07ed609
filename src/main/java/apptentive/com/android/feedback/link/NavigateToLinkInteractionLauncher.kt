/*
 * Launches a NavigateToLinkInteraction by posting a task to the engagement context's main
 * executor, which logs the URL and the full interaction, then passes the context and its app
 * activity to LinkNavigator.
 */
package apptentive.com.android.feedback.link

import apptentive.com.android.feedback.engagement.EngagementContext
import apptentive.com.android.feedback.engagement.interactions.InteractionLauncher
import apptentive.com.android.util.Log
import apptentive.com.android.util.LogTags

internal class NavigateToLinkInteractionLauncher : InteractionLauncher<NavigateToLinkInteraction> {
    override fun launchInteraction(
        engagementContext: EngagementContext,
        interaction: NavigateToLinkInteraction
    ) {
        // Logging and navigation both run inside the posted task, not on the calling thread.
        engagementContext.executors.main.execute {
            Log.i(LogTags.INTERACTIONS, "Navigation attempt to URL/Deep Link: ${interaction.url}")
            Log.v(LogTags.INTERACTIONS, "Navigate to URL/Deep Link interaction data: $interaction")

            LinkNavigator.navigate(engagementContext, engagementContext.appActivity, interaction)
        }
    }
}
