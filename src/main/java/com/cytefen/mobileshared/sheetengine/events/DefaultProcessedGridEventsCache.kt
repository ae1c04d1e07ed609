package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.sheetengine.events.data.BatchedGridEventData
import com.cytefen.mobileshared.sheetengine.locking.ReadWriteLock
import com.cytefen.mobileshared.sheetengine.locking.withReadLock
import com.cytefen.mobileshared.sheetengine.locking.withWriteLock

/**
 * Guards the batch list with a read/write lock. Reads take the read lock and every change takes
 * the write lock.
 */
class DefaultProcessedGridEventsCache(
    private val gridEventsListener: GridEventsConnectionListener
) : ProcessedGridEventsCache {

    private val readWriteLock = ReadWriteLock()

    private var gridEventsBatchList: MutableList<BatchedGridEventData> = mutableListOf()

    /**
     * Returns *true* if there is no Batched events in the cache.
     */
    override fun isEmpty(): Boolean {
        return readWriteLock.withReadLock {
            gridEventsBatchList.isEmpty()
        }
    }

    /**
     * Appends event data to the batch.
     */
    override fun addEventBatches(eventBatches: List<BatchedGridEventData>) {
        eventBatches.let {
            readWriteLock.withWriteLock {
                gridEventsBatchList.addAll(it)
            }
        }
        // The listener is called after the lock is released, even when an empty list was added.
        gridEventsListener.onEventsReceived()
    }

    /**
     * Clears the list and iterated over the batches and flushes the batches.
     */
    override fun popAndIterateBatchedEvents(block: (BatchedGridEventData) -> Unit) {
        readWriteLock.withWriteLock {
            // Taking the snapshot and clearing under one write lock means a concurrent add lands
            // in either this pop or the next.
            gridEventsBatchList.toList().also {
                gridEventsBatchList.clear()
            }
        }.also {
            // The block runs after the lock is released, so it may call back into this cache.
            it.forEach(block)
        }
    }

    /**
     * Clears the cache.
     */
    override fun clearCache() {
        readWriteLock.withWriteLock {
            gridEventsBatchList.clear()
        }
    }

}
