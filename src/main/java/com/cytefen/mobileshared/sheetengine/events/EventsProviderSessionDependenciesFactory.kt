/*
 * Builds the parts of a session. The batch creator needs an existing cache, so
 * createGridEventCache must run before createGridEventBatchCreator.
 */
package com.cytefen.mobileshared.sheetengine.events

interface EventsProviderSessionDependenciesFactory {
    fun createGridEventBatchCreator(
        eventsCache: ProcessedGridEventsCache
    ): GridEventBatchCreator
    fun createGridEventProcessor(): GridEventsProcessor
    fun createGridEventCache(): ProcessedGridEventsCache
}
