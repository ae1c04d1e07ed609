/*
 * Wraps a notification ID as either a single deletion or a bulk deletion through that ID.
 */
package com.cytefen.android.repositories.notifications.data

sealed class DeleteNotification(val id: Long) {
    data class Single(val notificationId: Long) : DeleteNotification(notificationId)
    data class Through(val throughId: Long) : DeleteNotification(throughId)
}
