/*
 * Creates one batch processor per batch timestamp, all sharing the single batches manager given to
 * this factory.
 */
package com.cytefen.mobileshared.sheetengine.events

class DefaultGridEventBatchCreatorDependencyFactory(
    private val eventBatchesManager: GridEventBatchesManager
): GridEventBatchCreatorDependencyFactory {

    override fun createGridEventBatchProcessor(batchTimestamp: Long): GridEventBatchProcessor {
        return DefaultGridEventBatchProcessor(
            batchTimestamp = batchTimestamp,
            batchesManager = eventBatchesManager
        )
    }
}
