package com.cytefen.android.repositories.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Class to convert the database model to the repository model.
 *
 * Maps offline item lists to repository items; every collect starts a fresh collection of the
 * source flow.
 */
internal class OfflineItemsFlow(private val flow: Flow<List<HomeDatabaseItem>>, private val repository: HomeRepositoryImpl) : Flow<List<HomeRepository.HomeItem>> {
    /**
     * Each collection wraps the database flow in a new collector, so every emitted list is
     * converted on its own.
     */
    override suspend fun collect(collector: FlowCollector<List<HomeRepository.HomeItem>>) {
        flow.collect(OfflineItemsFlowCollector(collector, repository))
    }
}
