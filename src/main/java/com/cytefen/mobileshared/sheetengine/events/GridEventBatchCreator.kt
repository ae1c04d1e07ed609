/*
 * Takes server events one at a time through a suspending call and exposes the resulting batches as
 * a flow.
 */
package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.sheetengine.events.data.ServerGridEventData

import kotlinx.coroutines.flow.Flow

interface GridEventBatchCreator {
    suspend fun addEventData(eventData: ServerGridEventData)
    val batchedEventsFlow: Flow<BatchedItemData>
}
