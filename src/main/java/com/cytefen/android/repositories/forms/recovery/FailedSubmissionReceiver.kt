/*
 * Handles taps on a failed-submission notification. Each broadcast carries the submission UUID as
 * an extra and an action string that embeds the same UUID, and the matching branch either starts
 * recovery or discards the submission. Dependencies are injected on the first broadcast through
 * the application's RepositoriesComponentFactory. The work itself runs in a GlobalScope coroutine
 * that loads the submission and passes an anonymous Delegate, backed by the injected providers, to
 * sendRecoveryEmail or discardSubmissionAndData. Any exception in that coroutine cancels the
 * notification.
 */
package com.cytefen.android.repositories.forms.recovery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationManagerCompat
import com.cytefen.android.framework.providers.ActionableNotificationProvider
import com.cytefen.android.framework.providers.AppSettingsProvider
import com.cytefen.android.framework.providers.AuthProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.repositories.di.RepositoriesComponentFactory
import com.cytefen.android.repositories.forms.FormSubmissionWithAttachments
import com.cytefen.android.repositories.forms.FormsRepository
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Handles the recover and discard actions of a failed form submission notification.
 */
class FailedSubmissionReceiver : BroadcastReceiver() {

    companion object {
        private const val ACTION_RECOVER_FAILED_FORM_SUBMISSION =
            "com.cytefen.android.offline.RECOVER_FAILED_FORM_SUBMISSION"
        private const val ACTION_DISCARD_FAILED_FORM_SUBMISSION =
            "com.cytefen.android.offline.DISCARD_FAILED_FORM_SUBMISSION"

        /**
         * The UUID is appended after a space, so uuid abc gives
         * "com.cytefen.android.offline.RECOVER_FAILED_FORM_SUBMISSION abc" and each submission
         * gets its own action string; onReceive compares against this same format.
         */
        internal fun getPendingIntentRecoverAction(
            submissionUuid: String
        ) = "$ACTION_RECOVER_FAILED_FORM_SUBMISSION $submissionUuid"
        internal fun getPendingIntentDiscardAction(
            submissionUuid: String
        ) = "$ACTION_DISCARD_FAILED_FORM_SUBMISSION $submissionUuid"
    }

    @Inject lateinit var formsRepository: FormsRepository
    @Inject lateinit var notificationProvider: ActionableNotificationProvider
    @Inject lateinit var authProvider: AuthProvider
    @Inject lateinit var metricsProvider: MetricsProvider
    @Inject lateinit var appSettingsProvider: AppSettingsProvider

    /**
     * Guards injection so it happens once per receiver instance.
     */
    private var injected = false

    override fun onReceive(context: Context, intent: Intent) {
        // The application context must implement RepositoriesComponentFactory, otherwise this cast
        // throws.
        if (!injected) {
            ((context.applicationContext) as RepositoriesComponentFactory).createRepositoriesComponent().inject(this)
            injected = true
        }

        // Broadcasts without the UUID extra are ignored.
        val submissionUuid =
            intent.getStringExtra("failed_submission_uuid") ?: return

        // onReceive returns before this coroutine finishes.
        GlobalScope.launch {
            try {
                val submissionAndAttachments: FormSubmissionWithAttachments =
                    formsRepository.getSubmission(submissionUuid)!!
                // An action whose UUID differs from the extra matches neither branch, so nothing
                // happens.
                when (intent.action) {
                    getPendingIntentRecoverAction(submissionUuid) -> {
                        sendRecoveryEmail(context, getRecoveryDelegate(), submissionAndAttachments, true)
                    }
                    getPendingIntentDiscardAction(submissionUuid) -> {
                        val publishKey = submissionAndAttachments.submission.publishKey
                        discardSubmissionAndData(
                            context,
                            getRecoveryDelegate(),
                            publishKey,
                            submissionUuid
                        )
                    }
                }
            } catch (e: Exception) {
                // Cancels with the UUID as tag and 1 as id, so only a notification posted with
                // that pair is affected.
                NotificationManagerCompat.from(context).cancel(submissionUuid, 1)
            }
        }
    }

    /**
     * A new delegate is built on each call, and its properties read the providers on every access
     * instead of caching.
     */
    private fun getRecoveryDelegate() = object : Delegate {
        override fun reportMetricEvent(event: Event) {
            // Only these three events produce a metric; all others are ignored.
            when (event) {
                Event.DialogDisplayed -> metricsProvider.reportEvent(
                    MetricsEvents.makeUIAction(
                        Action.ASYNC_FORM_SUBMIT_EXT_FAILED_DIALOG_DISPLAYED))
                Event.Recover ->
                    metricsProvider.reportEvent(
                        MetricsEvents.makeUIAction(
                            Action.ASYNC_FORM_SUBMIT_EXT_FAILED_DIALOG_BUTTON_TAPPED,
                            Label.ASYNC_FORM_SUBMIT_FAILURE_RECOVERY_RECOVER))
                Event.DiscardConfirmed ->
                    metricsProvider.reportEvent(MetricsEvents.makeUIAction(
                        Action.ASYNC_FORM_SUBMIT_EXT_FAILED_DIALOG_BUTTON_TAPPED,
                        Label.ASYNC_FORM_SUBMIT_FAILURE_RECOVERY_DISCARD))
                else -> Unit
            }
        }

        override fun discardSubmission(uuid: String) {
            // Returns at once and deletion runs in its own coroutine, so callers can't wait on it
            // or see it fail.
            GlobalScope.launch { formsRepository.deleteSubmissionData(uuid) }
        }

        override fun cleanupLocalAttachmentCopies(publishKey: String) {
            GlobalScope.launch { formsRepository.deleteLocalAttachmentData(publishKey) }
        }

        override val userEmail: String?
            get() = authProvider.currentUserEmail

        override val baseAppUrl: Uri
            get() {
                val serverUrl = appSettingsProvider.serverUrl
                return Uri.parse(serverUrl)
            }
    }
}
