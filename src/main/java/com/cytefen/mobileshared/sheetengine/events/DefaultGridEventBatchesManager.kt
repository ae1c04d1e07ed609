package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.sheetengine.events.data.toBatch
import java.util.ArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class DefaultGridEventBatchesManager(
    private val eventsCache: ProcessedGridEventsCache,
) : GridEventBatchesManager {

    private var lock = ReentrantLock()
    private var sortedEventBatchProcessors = mutableListOf<GridEventBatchProcessor>()

    override fun addEventsBatchProcessor(eventBatchProcessor: GridEventBatchProcessor) {
        lock.withLock {
            sortedEventBatchProcessors.add(eventBatchProcessor)
            if (sortedEventBatchProcessors.size > 1) {
                // Stable sort keeps batches in timestamp order, with equal timestamps in the order
                // added, so the completed run below follows that order.
                sortedEventBatchProcessors.sortBy { it.batchTimestamp }
            }
        }
    }

    override fun onEventsBatchProcessingCompleted(eventBatchProcessor: GridEventBatchProcessor) {

        lock.withLock {
            // only the leading run of fully processed batches is taken, keeping batch order
            val completedProcessors = ArrayList<GridEventBatchProcessor>()
            for (processor in sortedEventBatchProcessors) {
                if (!processor.areAllEventsProcessed) {
                    break
                }
                completedProcessors.add(processor)
            }
            sortedEventBatchProcessors.removeAll(completedProcessors)

            // The cache is fed under the lock, so a later run taken on another thread cannot reach
            // it first; a batch finished ahead of an earlier unfinished one waits until that one
            // completes.
            if (completedProcessors.isNotEmpty()) {
                eventsCache.addEventBatches(completedProcessors.map { it.processedEvents.toBatch() })
            }
        }
    }

}
