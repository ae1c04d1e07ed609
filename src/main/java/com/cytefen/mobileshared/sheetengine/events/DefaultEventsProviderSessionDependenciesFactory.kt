/*
 * Builds the session's collaborators. A batch creator is wired to a new batches manager over the
 * given cache, the processor reads through the sheet data retriever, and the cache reports to the
 * listener. Each batch-creator call makes its own batches manager, so restarting batching starts
 * with fresh batch state.
 */
package com.cytefen.mobileshared.sheetengine.events

class DefaultEventsProviderSessionDependenciesFactory(
    private val sheetDataRetriever: SheetDataRetriever,
    private val gridEventsListener: GridEventsConnectionListener
): EventsProviderSessionDependenciesFactory {

    override fun createGridEventBatchCreator(eventsCache: ProcessedGridEventsCache): GridEventBatchCreator {
        val eventBatches = DefaultGridEventBatchesManager(eventsCache)
        val dependenciesFactory = DefaultGridEventBatchCreatorDependencyFactory(eventBatches)
        return DefaultGridEventBatchCreator(dependenciesFactory = dependenciesFactory)
    }

    override fun createGridEventProcessor(): GridEventsProcessor {
        return DefaultGridEventsProcessor(sheetDataRetriever)
    }

    override fun createGridEventCache(): ProcessedGridEventsCache {
        return DefaultProcessedGridEventsCache(gridEventsListener)
    }
}
