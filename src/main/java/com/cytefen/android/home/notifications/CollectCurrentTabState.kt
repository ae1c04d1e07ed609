package com.cytefen.android.home.notifications

/**
 * Collect the flow of the current selected tab.
 */
internal suspend fun NotificationsListFragment.collectCurrentTabState() {
    // Suspends the caller while collecting, so run it in its own coroutine.
    notificationsListViewModel.currentTabStateFlow.collect(SetLastRootTabCollector(this))
}
