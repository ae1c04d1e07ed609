/*
 * Tags each server event with the batch processor for its timestamp and forwards it at once; a
 * batch closes after intervalMillis pass with no new event of that timestamp.
 */
package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.sheetengine.events.data.ServerGridEventData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.sync.Mutex

fun Flow<ServerGridEventData>.batched(
    intervalMillis: Long,
    dependenciesFactory: GridEventBatchCreatorDependencyFactory,
): Flow<BatchedItemData> =
    channelFlow {
        // This state is created inside channelFlow, so each collection of the flow gets its own
        // batches.
        val timestampToBatchData = mutableMapOf<Long, BatchData>()
        val coroutineMutex = Mutex()
        collect(
            BatchCollector(coroutineMutex, this, timestampToBatchData, dependenciesFactory, intervalMillis),
        )
    }.buffer(
        Channel.UNLIMITED,
    )
