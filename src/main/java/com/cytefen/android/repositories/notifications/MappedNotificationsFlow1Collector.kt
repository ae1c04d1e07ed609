package com.cytefen.android.repositories.notifications

import kotlinx.coroutines.flow.FlowCollector

/**
 * [FlowCollector] that will be used by [MappedNotificationsFlow1]. This will notify its downstream [FlowCollector] of
 * the items mapped to [List] of [NotificationsRepository.NotificationItem] items suitable for repository upstream use.
 */
class MappedNotificationsFlow1Collector(
        private val downstream: FlowCollector<List<NotificationsRepository.NotificationItem>>
) : FlowCollector<List<NotificationsDatabaseItem>> {

    /**
     * Each upstream list is mapped whole and emitted once; an empty list emits an empty list
     * downstream.
     */
    override suspend fun emit(value: List<NotificationsDatabaseItem>) {
        val mappedItems = value.toRepositoryItems()
        downstream.emit(mappedItems)
    }
}
