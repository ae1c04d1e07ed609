package com.cytefen.android.home.notifications

import kotlinx.coroutines.flow.FlowCollector

/**
 * A [kotlinx.coroutines.flow.FlowCollector] to submit the list to the all notifications adapter,
 * and mark unseen notifications as unread when the all tab is selected and scrolled to the top.
 *
 * @param fragment the NotificationsListFragment to which this collector is bound.
 */
internal class AllNotificationsCollector(val fragment: NotificationsListFragment) :
    FlowCollector<List<NotificationViewModelItem>> {

    override suspend fun emit(notifications: List<NotificationViewModelItem>) {
        fragment.allNotificationsListAdapter.submitList(notifications)
        // Position 0 is the all tab; unseen items are marked unread only when it is selected and
        // its list is at the top.
        if (fragment.binding.tabLayout.selectedTabPosition == 0 &&
            fragment.binding.recyclerViewAll.isScrolledToTop
        ) {
            fragment.notificationsListViewModel.markUnseenAsUnread()
        }
    }
}
