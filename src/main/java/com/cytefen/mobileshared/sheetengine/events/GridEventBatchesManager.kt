package com.cytefen.mobileshared.sheetengine.events

/**
 * Tracks grid event batch processors and is notified when a batch has been processed.
 */
interface GridEventBatchesManager {

    /**
     * Receives back each processor that was registered through addEventsBatchProcessor.
     */
    fun onEventsBatchProcessingCompleted(eventBatchProcessor: GridEventBatchProcessor)

    fun addEventsBatchProcessor(eventBatchProcessor: GridEventBatchProcessor)

}
