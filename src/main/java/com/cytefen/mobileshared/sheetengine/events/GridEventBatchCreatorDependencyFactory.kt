/*
 * Creates a batch processor tied to a given batch timestamp.
 */
package com.cytefen.mobileshared.sheetengine.events

interface GridEventBatchCreatorDependencyFactory {
    fun createGridEventBatchProcessor(batchTimestamp:Long): GridEventBatchProcessor
}
