/*
 * Describes what the notification detail screen shows: nothing, a starting notification id, or a
 * current id with optional older and newer ids.
 */
package com.cytefen.android.activity.notifications

sealed class NotificationDetailsState {
    object NoNotifications : NotificationDetailsState()
    data class InitialNotification(val initialId: Long) : NotificationDetailsState()

    data class WithNotifications(
        val currentId: Long,
        val olderId: Long?,
        val newerId: Long?
    ) : NotificationDetailsState()
}
