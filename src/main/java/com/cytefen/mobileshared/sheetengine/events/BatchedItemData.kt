/*
 * Pairs a server grid event with the batch processor that will handle it.
 */
package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.sheetengine.events.data.ServerGridEventData

data class BatchedItemData(val event: ServerGridEventData, val batchProcessor: GridEventBatchProcessor)
