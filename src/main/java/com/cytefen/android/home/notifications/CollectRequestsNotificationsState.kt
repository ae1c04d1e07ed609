package com.cytefen.android.home.notifications

/**
 * Collect the flow of request notifications.
 */
internal suspend fun NotificationsListFragment.collectRequestsNotificationsState() {
    // Suspends the caller for as long as this collection runs.
    notificationsListViewModel.requestsNotificationsStateFlow.collect(
        RequestNotificationsCollector(
            this
        )
    )
}
