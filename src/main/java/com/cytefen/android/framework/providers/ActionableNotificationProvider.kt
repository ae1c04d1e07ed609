package com.cytefen.android.framework.providers

import android.app.PendingIntent
import android.content.Context

/**
 * Posts the app's notifications: with up to three actions, with a deep link, or plain.
 */
interface ActionableNotificationProvider {
    /** The kinds of notification, each posted on its own notification channel. */
    enum class Channel {
        Default,
        ChangesAndReminders,
        UpdateRequests,
        SharingInvitations,
        LicenseRequests,
        ConversationSubscription,
        FailedSubmissions,
        FailedReplySubmission,
        FailedCommentItemUpload,
    }

    fun sendActionableNotification(context: Context, title: CharSequence, message: CharSequence, channel: Channel, priority: Int, notificationId: Int, tag: String?, actionText1: CharSequence, pendingIntent1: PendingIntent, actionText2: CharSequence?, pendingIntent2: PendingIntent?, actionText3: CharSequence?, pendingIntent3: PendingIntent?)

    fun sendNotificationWithDeeplink(context: Context, title: CharSequence, message: CharSequence, channel: Channel, priority: Int, notificationId: Int, tag: String?, objectUrl: CharSequence)

    fun sendGenericNotification(context: Context, title: CharSequence, message: CharSequence, channel: Channel, priority: Int, id: Int, pushNotificationId: Long, tag: String?)
}
