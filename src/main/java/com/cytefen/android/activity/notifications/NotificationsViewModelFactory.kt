/*
 * Supplies the notification detail view model with a starting notification id, a requests-only
 * flag and the repository, which a no-argument factory could not pass in.
 */
package com.cytefen.android.activity.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cytefen.android.repositories.notifications.NotificationsRepository

class NotificationsViewModelFactory(
    private val startingNotificationId: Long,
    private val requestsOnly: Boolean,
    private val notificationsRepository: NotificationsRepository,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Each call builds a new instance from the same stored arguments, whatever modelClass asks
        // for.
        return NotificationDetailViewModel(startingNotificationId, requestsOnly, notificationsRepository) as T
    }
}
