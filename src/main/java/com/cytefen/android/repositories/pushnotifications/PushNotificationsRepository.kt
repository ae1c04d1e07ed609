/*
 * Declares the push-notification operations: queueing or sending a reply to a discussion, marking
 * a notification read, and updating last-viewed discussion info for a sheet or a single row.
 */
package com.cytefen.android.repositories.pushnotifications

import androidx.work.ListenableWorker

interface PushNotificationsRepository {
    suspend fun enqueueReplyFromPushNotification(sheetId: Long, threadId: Long, notificationId: Long, rowId: Long, replyText: String)

    suspend fun addReplyFromPushNotification(sheetId: Long, threadId: Long, notificationId: Long, rowId: Long, replyText: String, startTime: Long, isRetry: Boolean): ListenableWorker.Result

    suspend fun markNotificationAsRead(notificationId: Long)

    suspend fun updateLastViewedConversationsInfo(sheetId: Long, lastViewedTimestamp: Long)

    suspend fun updateLastViewedConversationsInfo(sheetId: Long, rowId: Long, lastViewedTimestamp: Long)
}
