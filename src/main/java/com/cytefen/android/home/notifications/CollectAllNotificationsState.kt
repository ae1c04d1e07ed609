package com.cytefen.android.home.notifications

/**
 * Collect the flow of all notifications.
 */
internal suspend fun NotificationsListFragment.collectAllNotificationsState() {
    // Suspends the caller for as long as this collection runs.
    notificationsListViewModel.allNotificationsStateFlow.collect(AllNotificationsCollector(this))
}
