/*
 * Maps each nullable database item to repository content and forwards it downstream.
 */
package com.cytefen.android.repositories.home

import kotlinx.coroutines.flow.FlowCollector

class LookupContentFlowCollector(
    private val collector: FlowCollector<HomeRepository.HomeItem.Content?>,
    private val repository: HomeRepositoryImpl
) : FlowCollector<HomeDatabaseItem?> {

    override suspend fun emit(value: HomeDatabaseItem?) {
        // A null item passes through as null, and the conversion runs with the repository as its
        // receiver.
        collector.emit(value?.let { with(repository) { it.toRepositoryHomeItem() } })
    }
}
