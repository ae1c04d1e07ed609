package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.sheetengine.events.data.BatchedGridEventData

/**
 * A cache for storing batched grid events.
 */
interface ProcessedGridEventsCache {
    fun isEmpty(): Boolean
    /**
     * Add batches of grid events.
     */
    fun addEventBatches(eventBatches: List<BatchedGridEventData>)

    /**
     * Discards stored batches without handing them to any block, unlike
     * popAndIterateBatchedEvents.
     */
    fun clearCache()

    /**
     * Pop and iterate through batches.
     */
    fun popAndIterateBatchedEvents(block: (BatchedGridEventData) -> Unit)
}
