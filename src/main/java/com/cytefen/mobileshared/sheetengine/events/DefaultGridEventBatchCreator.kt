/*
 * Turns single server events into batched items. addEventData emits into a shared flow, and
 * batchedEventsFlow regroups that stream using the interval (800 ms by default) and the factory's
 * processors.
 */
package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.sheetengine.events.data.ServerGridEventData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class DefaultGridEventBatchCreator(
    batchingIntervalMillis: Long = 800L,
    dependenciesFactory: GridEventBatchCreatorDependencyFactory
): GridEventBatchCreator {

    /**
     * Has no replay or buffer. An emit with no active collector is dropped, and with collectors it
     * suspends until they all receive it.
     */
    private val flow = MutableSharedFlow<ServerGridEventData>()

    override val batchedEventsFlow: Flow<BatchedItemData> = flow.batched(
        intervalMillis = batchingIntervalMillis,
        dependenciesFactory = dependenciesFactory
    )

    override suspend fun addEventData(eventData: ServerGridEventData) {
        flow.emit(eventData)
    }
}
