/*
 * Exposes a flow of database item lists as a flow of repository home item lists.
 */
package com.cytefen.android.repositories.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChildItemsFlow(private val flow: Flow<List<HomeDatabaseItem>>, private val repo: HomeRepositoryImpl): Flow<List<HomeRepository.HomeItem>> {
    override suspend fun collect(collector: FlowCollector<List<HomeRepository.HomeItem>>) {
        // Each collect subscribes to the source flow again, with its own converting collector.
        flow.collect(ChildItemsFlowCollector(collector, repo))
    }
}
