package com.cytefen.mobileshared.sheetengine.events

import kotlinx.coroutines.Job

/**
 * job is a constructor var, so equals and hashCode change whenever the timer is replaced.
 */
internal data class BatchData(
    val timestamp: Long,
    var job: Job? = null,
    val batchProcessor: GridEventBatchProcessor,
) {
    // The factory stays out of the primary constructor so it is not part of equals/hashCode/toString
    constructor(dependenciesFactory: GridEventBatchCreatorDependencyFactory, timestamp: Long) :
        this(timestamp = timestamp, batchProcessor = dependenciesFactory.createGridEventBatchProcessor(timestamp))

    val key: Long
        get() = timestamp
}
