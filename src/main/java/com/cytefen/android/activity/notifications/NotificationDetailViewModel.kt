package com.cytefen.android.activity.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytefen.android.repositories.notifications.NotificationsRepository
import com.cytefen.android.repositories.notifications.NotificationsRepository.NotificationItem
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@OptIn(FlowPreview::class)
class NotificationDetailViewModel (
    startingNotificationId: Long,
    requestsOnly: Boolean,
    private val notificationsRepository: NotificationsRepository
) : ViewModel() {

    private val notificationIdStateFlow = MutableStateFlow<Long?>(startingNotificationId)
    // Latest list seen by the combine below, before any debounce
    private var latestNotificationList: List<NotificationItem>? = null
    /**
     * Recomputed whenever the repository list or the selected id changes. Until the first
     * debounced result arrives, subscribers see InitialNotification with the starting id.
     */
    val notificationDetailsStateFlow = notificationsRepository
        .run { if (requestsOnly) getRequestsNotificationsFlow() else getAllNotificationsFlow() }
        .combine(notificationIdStateFlow) { notificationList, selectedNotificationId ->
            latestNotificationList = notificationList
            if (selectedNotificationId == null) {
                NotificationDetailsState.NoNotifications
            } else {
                val newerId = getNextNewerNotificationId(notificationList, selectedNotificationId)
                val olderId = getNextOlderNotificationId(notificationList, selectedNotificationId)
                NotificationDetailsState.WithNotifications(selectedNotificationId, olderId, newerId)
            }
        }
        // The 500ms debounce timer is only applied when there are, in fact,
        // notifications present in the repo; no debounce when there are
        // no notifications
        .debounce { nds ->
            if (nds is NotificationDetailsState.WithNotifications)  500L
            else                                0L
        }
        .stateIn(scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = NotificationDetailsState.InitialNotification(startingNotificationId))


    /**
     * The id is captured and the selection moved before deleting. The list change from the delete
     * is then combined with the new id rather than the removed one.
     */
    fun onClearCurrentNotification() {
        viewModelScope.launch {
            // get notification we're about to delete
            val idOfDeletingNotification = notificationIdStateFlow.value
            // control backflow of deleting notificationId so we end up loading "next" row
            // and not the row just before this one in the list
            onNavigateNotification(NavigateNotification.NEXT)
            // after setting next notification, delete old
            idOfDeletingNotification?.let { notificationsRepository.deleteAsync(it) }
        }
    }

    fun onNavigateNotification(notification: NavigateNotification) {
        // Neighbours come from the latest list and the current id; before any list arrives every direction yields null.
        val list = latestNotificationList
        val currentId = notificationIdStateFlow.value
        val olderId = list?.let { getNextOlderNotificationId(it, currentId) }
        val newerId = list?.let { getNextNewerNotificationId(it, currentId) }
        val updatedId = when (notification) {
            NavigateNotification.OLDER -> olderId
            NavigateNotification.NEWER -> newerId
            // NEXT prefers the older neighbour and falls back to the newer one. With no neighbours
            // it becomes null, which the combine turns into NoNotifications.
            NavigateNotification.NEXT -> olderId ?: newerId
        }
        notificationIdStateFlow.value = updatedId
    }

    // finds newer row in notificationList compared to current notification
    // returns null when there is no newer rows in list
    fun getNextNewerNotificationId(
        notificationList: List<NotificationItem>,
        notificationId: Long?,
    ): Long? {
        // The list is read as newest first, so index - 1 is newer. E.g. ids [5, 4, 3] with 4
        // selected gives newer 5; an index below 1 covers both not found (-1) and the first item.
        val notificationIndex = notificationList.indexOfFirst { it.id == notificationId }
        if (notificationIndex < 1) // no selected or 1st item
            return null
        return notificationList[notificationIndex - 1].id
    }

    // finds older row in notificationList compared to current notification
    // returns null when there is no older rows in list
    fun getNextOlderNotificationId(
        notificationList: List<NotificationItem>,
        notificationId: Long?,
    ): Long? {
        val notificationIndex = notificationList.indexOfFirst { it.id == notificationId }
        // The same example gives older 3. With 3 selected, the last item, there is no older id.
        if (notificationIndex == -1 || notificationIndex == notificationList.size - 1) // not found or last item
            return null
        return notificationList[notificationIndex + 1].id
    }

}
