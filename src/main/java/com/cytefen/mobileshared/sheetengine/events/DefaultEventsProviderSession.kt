/*
 * Runs one grid events session by feeding incoming server events through a batch creator and
 * processing each batched item. startBatching launches a coroutine that builds a fresh batch
 * creator and processor from the factory and collects the creator's batched flow until the job is
 * cancelled. addEvent passes events to whichever creator is current. Processing failures are
 * logged and reported to the listener as a refresh request. clearEventData empties the
 * processed-events cache and then restarts batching.
 */
package com.cytefen.mobileshared.sheetengine.events

import co.touchlab.kermit.Logger
import com.cytefen.mobileshared.sheetengine.events.data.ServerGridEventData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DefaultEventsProviderSession(
    override val gridIds: List<Long>,
    override val isReport: Boolean,
    override val gridEventsListener: GridEventsConnectionListener,
    private val dependenciesFactory: EventsProviderSessionDependenciesFactory,
    private val coroutineScope: CoroutineScope,
): EventsProviderSession, EventsProviderSessionHandler {
    /**
     * Created once per session and handed to every batch creator this session builds, so its
     * contents survive stop and restart; only clearEventData empties it.
     */
    override val processedGridEventsCache: ProcessedGridEventsCache = dependenciesFactory.createGridEventCache()

    override var subscriptionMessageId: Int = 0

    override var sessionState: EventsProviderSessionHandler.SessionState = EventsProviderSessionHandler.SessionState.UNINITIALIZED

    private var batchJob: Job? = null

    private var batchCreator: GridEventBatchCreator? = null

    override fun startBatching() {
        // Cancels any earlier collector first, so calling startBatching twice leaves just one job
        // collecting.
        batchJob?.cancel()
        batchJob = coroutineScope.launch {
            val gridEventBatchCreator = dependenciesFactory.createGridEventBatchCreator(processedGridEventsCache)
            val gridEventProcessor = dependenciesFactory.createGridEventProcessor()

            // Listen for batched events so we can process them
            batchCreator = gridEventBatchCreator
            // Suspends for the job's lifetime; each item brings its own batch processor, so the
            // same event processor serves every batch.
            gridEventBatchCreator.batchedEventsFlow.collect {
                try {
                    it.batchProcessor.processEvent(
                        event = it.event,
                        eventProcessor = gridEventProcessor
                    )
                } catch (e: Exception) {
                    // If the grid refresh is required, retrieve the grids from the GridRefreshRequiredException if possible
                    val gridRefreshIds = (e as? GridRefreshRequiredException)?.let { listOf(it.gridId) }
                    Logger.v("Error while processing message: ${e.message}. Class: ${e::class.simpleName}")

                    gridEventsListener.onGridRefreshRequired(
                        gridId = gridRefreshIds,
                        exception = e
                    )
                }
            }
        }
    }

    override fun stopBatching() {
        batchJob?.cancel()
        // While this is null, addEvent does nothing, and events sent in that gap are not kept.
        // This also holds after startBatching until its coroutine assigns the new creator.
        batchCreator = null
    }

    override fun addEvent(event: ServerGridEventData) {
        coroutineScope.launch {
            batchCreator?.addEventData(event)
        }
    }

    override fun clearEventData() {
        // The cache is cleared before the restart, so the new batch creator starts with an empty
        // cache.
        processedGridEventsCache.clearCache()
        stopBatching()
        startBatching()
    }
}
