/*
 * Maps each emitted list of CollectionWithPages to a list of CollectionItem in the same order and
 * forwards it downstream. An empty list forwards an empty list.
 */
package com.cytefen.android.repositories.solutions

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the emitted List<[CollectionWithPages]> and emits a List<[SolutionsRepository.CollectionItem]> to the downstream [FlowCollector].
 */
class WorkspaceCollectionsFlowCollector<T>(private val collector: FlowCollector<List<SolutionsRepository.CollectionItem>>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Unchecked cast: the element type is erased, so a wrong element type only fails inside
        // map.
        val collectionsWithPages = value as List<CollectionWithPages>

        collector.emit(
            collectionsWithPages.map { page ->
                with(SolutionsRepository.CollectionItem) { page.toCollectionItem() }
            }
        )
    }
}
