/*
 * Tracks one timestamp's batch. Server events are registered as they arrive, and each one is then
 * processed and its result kept. The batch reports itself to the manager at most once, after
 * collection has closed and every remaining event has a result. An event whose processing returns
 * null is removed from the expected count.
 */
package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.sheetengine.events.data.GridEventData
import com.cytefen.mobileshared.sheetengine.events.data.ServerGridEventData
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class DefaultGridEventBatchProcessor(
    override val batchTimestamp: Long,
    private val batchesManager: GridEventBatchesManager,
) : GridEventBatchProcessor {
    private val serverEvents: MutableList<GridEventData> = mutableListOf()
    private val _processedEvents: MutableList<GridEventData> = mutableListOf()
    private var collectionOfServerEventsComplete: Boolean = false
    @Volatile
    private var didCallProcessingComplete: Boolean = false
    private val lock = ReentrantLock()

    override val processedEvents: List<GridEventData>
        get() = _processedEvents.toList()

    // Read without this batch's lock: the manager asks while holding its own lock, and a batch
    // that reports itself complete holds its lock while it waits for the manager's. The flag is
    // set, under the lock, as soon as all events are processed.
    override val areAllEventsProcessed: Boolean
        get() = didCallProcessingComplete

    /**
     * Example: 3 events are added and one of them processes to null, so it is removed and 2
     * results are kept; once collection is complete, 2 == 2 and the batch is done.
     */
    private fun areAllEventsProcessed(): Boolean = collectionOfServerEventsComplete && _processedEvents.size == serverEvents.size

    init {
        // Registers with the manager during construction, before any event is added.
        batchesManager.addEventsBatchProcessor(this)
    }

    override fun addServerEvent(event: ServerGridEventData): Unit =
        lock.withLock {
            serverEvents.add(event)
        }

    override fun onAllServerEventsCollected(): Unit =
        lock.withLock {
            collectionOfServerEventsComplete = true
            reportProcessingCompleteIfNeeded()
        }

    @Throws(GridRefreshRequiredException::class)
    override suspend fun processEvent(
        event: ServerGridEventData,
        eventProcessor: GridEventsProcessor,
    ) {
        // Runs outside the lock, so a slow processor does not block addServerEvent; if it throws
        // GridRefreshRequiredException, neither list changes and no completion is reported.
        val processedEvent = eventProcessor.processEvent(event)
        lock.withLock {
            if (processedEvent != null) {
                _processedEvents.add(processedEvent)
            } else {
                serverEvents.remove(event)
            }
            // Checked after every result because the last event may finish after
            // onAllServerEventsCollected has already run.
            reportProcessingCompleteIfNeeded()
        }
    }

    private fun reportProcessingCompleteIfNeeded() {
        if (!didCallProcessingComplete && areAllEventsProcessed()) {
            didCallProcessingComplete = true
            batchesManager.onEventsBatchProcessingCompleted(this)
        }
    }
}
