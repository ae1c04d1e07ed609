/*
 * Wires default implementations behind the provider's dependency factory: a new session on each
 * call, a fresh configuration object on each call, and one shared client error reporter.
 */
package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.util.ClientErrorReporter
import com.cytefen.mobileshared.util.ErrorReporter

import kotlinx.coroutines.CoroutineScope

class DefaultGridEventsProviderDependenciesFactory : GridEventsProviderDependenciesFactory {
    override fun createSession(
        gridIds: List<Long>,
        isReport: Boolean,
        sheetDataRetriever: SheetDataRetriever,
        gridEventsListener: GridEventsConnectionListener,
        coroutineScope: CoroutineScope
    ): EventsProviderSessionHandler {
        // Each session gets its own dependencies factory built from the same retriever and
        // listener passed in here.
        val dependenciesFactory = DefaultEventsProviderSessionDependenciesFactory(
            sheetDataRetriever,
            gridEventsListener
        )
        return DefaultEventsProviderSession(
            gridIds,
            isReport,
            gridEventsListener,
            dependenciesFactory,
            coroutineScope
        )
    }

    override fun createGridEventProviderConfiguration(): GridEventsProviderConfiguration = DefaultGridEventsProviderConfiguration()

    /**
     * Every call returns the same shared reporter instance, not a new one.
     */
    override fun createErrorReporter(): ErrorReporter = ClientErrorReporter.shared
}
