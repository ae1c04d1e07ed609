package com.cytefen.android.home.notifications

/**
 * Collect the flow of banner count.
 */
internal suspend fun NotificationsListFragment.collectBannerCountState() {
    // Suspends the caller for as long as this collection runs.
    notificationsListViewModel.bannerCountStateFlow.collect(BannerCountCollector(this))
}
