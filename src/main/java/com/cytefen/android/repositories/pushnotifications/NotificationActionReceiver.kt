/*
 * Handles the broadcast sent when a user submits an inline reply from a notification. onReceive
 * first injects the two fields, then reports a metric, reads ids and notifications from intent
 * extras, and gets the reply text through getMessageText. If the input is valid, it starts two
 * independent GlobalScope coroutines and returns without waiting for them. One hands the reply to
 * the repository, and the other runs dismissNotification, which uses hasIndividualNotification to
 * decide whether to re-post or cancel the group summary.
 */
package com.cytefen.android.repositories.pushnotifications

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.RemoteInput

import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.repositories.di.RepositoriesComponentFactory

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NotificationActionReceiver : BroadcastReceiver() {
    @Inject
    lateinit var pushNotificationRepository: PushNotificationsRepository
    @Inject
    lateinit var metricsProvider: MetricsProvider

    override fun onReceive(context: Context, intent: Intent) {
        val repositoriesComponent = (context.applicationContext as RepositoriesComponentFactory)
            .createRepositoriesComponent()
        // This must run before the lateinit fields are used, or reading them throws
        // UninitializedPropertyAccessException.
        repositoriesComponent.inject(this)
        metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.PUSH_NOTIFICATION_REPLY_SEND))

        // A missing long extra becomes -1, which the check below rejects for the sheet and thread
        // ids, while notificationId and rowId are passed on without a check.
        val threadId = intent.getLongExtra("discussionId", -1)
        val sheetId = intent.getLongExtra("sheetId", -1)
        val notificationId = intent.getLongExtra("notificationId", -1)
        val mostRecentNotification: Notification? = intent.getParcelableExtra("notification")
        val rowId = intent.getLongExtra("rowId", -1)
        val notificationGroupKey: String? =
            intent.getStringExtra("notificationGroupKey")
        val summaryNotification: Notification? =
            intent.getParcelableExtra("summaryNotification")
        val summaryNotificationId: Int = intent.getIntExtra(
            "summaryNotificationId",
            -1
        )
        val defaultNotificationId: Int = intent.getIntExtra(
            "defaultNotificationId",
            -1
        )

        @Suppress("UnsafeCast")
        val notificationReplyKey: String = intent.getStringExtra("NotificationReplyKey")!!

        val messageText = getMessageText(intent, notificationReplyKey)

        // If the text is empty (no RemoteInput result), or the sheet or thread id is 0 or below,
        // handling stops here: nothing is sent and the notification stays as it is, though the
        // metric was already reported.
        if (messageText.isEmpty() ||
            sheetId <= 0 || threadId <= 0
        ) {
            return
        }

        GlobalScope.launch {
            pushNotificationRepository.enqueueReplyFromPushNotification(sheetId, threadId, notificationId, rowId, messageText)
        }
        GlobalScope.launch {
            // The notification and group key extras are required here, because their !! throws
            // inside this coroutine if either is missing.
            dismissNotification(
                context = context,
                notificationId = notificationId,
                notification = mostRecentNotification!!,
                summaryNotification = summaryNotification,
                notificationGroupKey = notificationGroupKey!!,
                defaultNotificationId = defaultNotificationId,
                summaryNotificationId = summaryNotificationId
            )
        }
    }

    /**
     * Example with summary id 10 and group "g": if another notification of group "g" is active,
     * the summary is re-posted first. After the second delay the replied notification is
     * cancelled, and the summary is cancelled as well once no non-summary notification of "g"
     * remains.
     */
    suspend fun dismissNotification(
        context: Context,
        notificationId: Long,
        notification: Notification,
        summaryNotification: Notification?,
        notificationGroupKey: String,
        defaultNotificationId: Int,
        summaryNotificationId: Int
    ) {
        // Wait, re-post the replied notification, then cancel it after another delay.
        delay(TimeUnit.SECONDS.toMillis(1))
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (hasIndividualNotification(
                notificationManager = notificationManager,
                summaryNotificationId = summaryNotificationId,
                summaryNotificationGroupName = notificationGroupKey
            ) &&
            summaryNotification != null
        ) {
            notificationManager.notify(summaryNotificationId, summaryNotification)
        }

        // The notificationId string serves as the tag alongside defaultNotificationId, so the
        // cancel below must use the same tag and id pair to remove this entry.
        notificationManager.notify(
            notificationId.toString(),
            defaultNotificationId,
            notification
        )
        delay(TimeUnit.SECONDS.toMillis(1))

        notificationManager.cancel(notificationId.toString(), defaultNotificationId)
        if (hasIndividualNotification(
                notificationManager = notificationManager,
                summaryNotificationId = summaryNotificationId,
                summaryNotificationGroupName = notificationGroupKey
            ).not()
        ) {
            notificationManager.cancel(summaryNotificationId)
        }
    }

    /**
     * Returns an empty string when the intent carries no RemoteInput results or nothing under the
     * key, which onReceive treats as nothing to send.
     */
    fun getMessageText(intent: Intent, notificationReplyKey: String): String {
        val remoteInput = RemoteInput.getResultsFromIntent(intent)
        return remoteInput?.getCharSequence(notificationReplyKey)?.toString() ?: ""
    }

    fun hasIndividualNotification(
        notificationManager: NotificationManager,
        summaryNotificationId: Int,
        summaryNotificationGroupName: String
    ): Boolean {
        // Checks only this app's active notifications, skipping the summary itself. For example,
        // with summary id 5 and group "g", active ids 5 and 7 both in "g" give true, while id 5
        // alone gives false.
        return notificationManager.activeNotifications.any { activeNotification ->
            activeNotification.id != summaryNotificationId &&
                activeNotification.notification.group == summaryNotificationGroupName
        }
    }
}
