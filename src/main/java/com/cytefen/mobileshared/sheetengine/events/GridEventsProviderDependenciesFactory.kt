package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.util.ErrorReporter
import kotlinx.coroutines.CoroutineScope

/**
 * An interface that defines methods for creating instances of internal dependencies (GridEventsProvider session)
 */
internal interface GridEventsProviderDependenciesFactory {
    /**
     * Creates the session handler for the given grids, using the coroutine scope and data
     * retriever that the caller passes in.
     */
    fun createSession(gridIds: List<Long>, isReport: Boolean, sheetDataRetriever: SheetDataRetriever, gridEventsListener: GridEventsConnectionListener, coroutineScope: CoroutineScope): EventsProviderSessionHandler
    fun createErrorReporter(): ErrorReporter
    fun createGridEventProviderConfiguration(): GridEventsProviderConfiguration
}
