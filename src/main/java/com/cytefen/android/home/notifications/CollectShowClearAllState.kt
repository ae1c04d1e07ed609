package com.cytefen.android.home.notifications

/**
 * Collect the flow of whether or not to show the clear all button.
 */
internal suspend fun NotificationsListFragment.collectShowClearAllState() {
    // Suspends until the flow completes or the calling coroutine is cancelled.
    notificationsListViewModel.showClearAllStateFlow.collect(ShowClearAllCollector(this))
}
