@file:JvmName("NotificationsRepositoryCalls")

package com.cytefen.android.model

import com.cytefen.android.activity.notifications.toNotificationSummary
import com.cytefen.android.repositories.notifications.NotificationsRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Blocking forms of the NotificationsRepository calls that Notifications makes on the session's
 * remote queue (the older notification centre's list, refresh and delete).
 */

/** The stored notifications, newest first as the repository lists them. */
fun loadSummaries(repository: NotificationsRepository): List<NotificationSummary> = runBlocking {
    repository.getAllNotificationsFlow().first().map { it.toNotificationSummary() }
}

/** Fetches from the server when forced or when the repository's list is stale. */
fun refreshSummaries(repository: NotificationsRepository, force: Boolean) = runBlocking {
    if (force || repository.isStale() != false) {
        repository.refreshNotifications()
    }
}

fun downloadNotification(repository: NotificationsRepository, notificationId: Long) = runBlocking {
    repository.downloadNotification(notificationId)
}

fun deleteNotification(repository: NotificationsRepository, notificationId: Long) = runBlocking {
    repository.delete(notificationId)
}

fun deleteAllNotifications(repository: NotificationsRepository) = runBlocking {
    repository.deleteAllAsync()
}

fun markUnseenAsUnread(repository: NotificationsRepository) = runBlocking {
    repository.markUnseenAsUnread()
}
