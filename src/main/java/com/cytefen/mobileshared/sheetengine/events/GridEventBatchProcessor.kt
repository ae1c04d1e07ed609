/*
 * Contract for one timestamped batch that collects server events, processes them with a supplied
 * GridEventsProcessor and exposes the resulting events.
 */
package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.sheetengine.events.data.GridEventData
import com.cytefen.mobileshared.sheetengine.events.data.ServerGridEventData

interface GridEventBatchProcessor {

    /**
     * Declared so Java callers can catch GridRefreshRequiredException from processing.
     */
    @Throws(GridRefreshRequiredException::class)
    suspend fun processEvent(event: ServerGridEventData, eventProcessor: GridEventsProcessor)

    val areAllEventsProcessed: Boolean

    val processedEvents: List<GridEventData>

    fun addServerEvent(event: ServerGridEventData)

    @Suppress("PropertyName")
    val batchTimestamp: Long

    fun onAllServerEventsCollected()
}
