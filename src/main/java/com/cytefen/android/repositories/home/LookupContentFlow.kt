/*
 * Wraps a database item flow so that collecting it yields repository content items, converted one
 * by one as they arrive.
 */
package com.cytefen.android.repositories.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Class to convert the database model to the repository model */
class LookupContentFlow(
    private val flow: Flow<HomeDatabaseItem?>,
    private val repository: HomeRepositoryImpl
) : Flow<HomeRepository.HomeItem.Content?> {

    override suspend fun collect(collector: FlowCollector<HomeRepository.HomeItem.Content?>) {
        // Each collect re-collects the source through a new mapping collector.
        flow.collect(
            LookupContentFlowCollector(collector, repository)
        )
    }
}
