package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.sheetengine.events.data.ServerGridEventData
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class BatchCollector(
    private val coroutineMutex: Mutex,
    private val producerScope: ProducerScope<BatchedItemData>,
    private val timestampToBatchData: MutableMap<Long, BatchData>,
    private val dependenciesFactory: GridEventBatchCreatorDependencyFactory,
    private val intervalMillis: Long
) : FlowCollector<ServerGridEventData> {
    override suspend fun emit(value: ServerGridEventData) {
        var batchData: BatchData
        coroutineMutex.withLock {
            batchData = timestampToBatchData[value.timestamp] ?: BatchData(
                dependenciesFactory = dependenciesFactory, timestamp = value.timestamp
            ).also { timestampToBatchData[value.timestamp] = it }
            batchData.batchProcessor.addServerEvent(value)
            // Cancelling the pending close timer restarts the quiet interval, so a batch stays
            // open while events for its timestamp keep arriving.
            batchData.job?.cancel()
            // The item is sent while the lock is held, so no timer for this batch can run until
            // the item is queued.
            producerScope.send(BatchedItemData(value, batchData.batchProcessor))
        }
        // After send() returns, item is in channel buffer and will be processed
        // Launch a delay coroutine to mark timestamp as inactive after interval
        batchData.job = producerScope.launch {
            delay(intervalMillis)
            // Remove timestamp from map to prevent object accumulation
            // Note: Any events already in the channel buffer will still be processed
            // because they were created with a reference to this batchData,
            // and batchData holds a reference to GridEventBatchProcessor
            coroutineMutex.withLock {
                // The isActive check keeps a timer that a newer event has cancelled from removing
                // or closing the batch.
                if (isActive) {
                    timestampToBatchData.remove(batchData.key)
                    batchData.batchProcessor.onAllServerEventsCollected()
                }
            }
        }
    }
}
