/*
 * Converts each database item list it receives into repository home items and passes the result
 * downstream.
 */
package com.cytefen.android.repositories.home

import kotlinx.coroutines.flow.FlowCollector

internal class ChildItemsFlowCollector(private val collector: FlowCollector<List<HomeRepository.HomeItem>>, private val repo: HomeRepositoryImpl): FlowCollector<List<HomeDatabaseItem>> {
    override suspend fun emit(value: List<HomeDatabaseItem>) {
        // with(repo) brings the repository into scope, so toRepositoryHomeItems can be called on
        // the list.
        val homeRepoItems = with(repo) { value.toRepositoryHomeItems() }
        collector.emit(homeRepoItems)
    }
}
