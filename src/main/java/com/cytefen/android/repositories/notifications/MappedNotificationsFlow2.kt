package com.cytefen.android.repositories.notifications

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * [Flow] that will collect from an upstream [Flow] of [List] of [NotificationsDatabaseItem],
 * mapping the values to repository [List] of [NotificationsRepository.NotificationItem] items on demand.
 */
class MappedNotificationsFlow2(
    private val upstream: Flow<List<NotificationsDatabaseItem>>,
) : Flow<List<NotificationsRepository.NotificationItem>> {

    /**
     * Mapping is set up per collection: each collector gets its own wrapping collector, and
     * nothing runs until this flow is collected.
     */
    override suspend fun collect(collector: FlowCollector<List<NotificationsRepository.NotificationItem>>) {
        val mappingCollector = MappedNotificationsFlow2Collector(collector)
        upstream.collect(mappingCollector)
    }
}
