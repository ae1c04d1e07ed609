package com.cytefen.android.home.notifications

import kotlinx.coroutines.flow.FlowCollector

/**
 * A [kotlinx.coroutines.flow.FlowCollector] to submit the list to the request notifications adapter.
 *
 * @param fragment the NotificationsListFragment to which this collector is bound.
 */
internal class RequestNotificationsCollector(val fragment: NotificationsListFragment) :
    FlowCollector<List<NotificationViewModelItem>> {

    override suspend fun emit(requests: List<NotificationViewModelItem>) {
        // Only the adapter is updated here; unlike the all tab, nothing is marked unread.
        fragment.requestNotificationsListAdapter.submitList(requests)
    }
}
