package com.cytefen.android.repositories.solutions

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the emitted [CollectionWithPages] and emits a [SolutionsRepository.CollectionItem] to the downstream [FlowCollector].
 */
class CollectionFlowCollector<T>(private val collector: FlowCollector<SolutionsRepository.CollectionItem>) :
    FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Nothing is stored yet for this id; wait for the next emission.
        if (value == null) return
        // Unchecked cast. Any non-null value that is not a CollectionWithPages throws
        // ClassCastException here.
        val collectionsWithPages = value as CollectionWithPages
        collector.emit(
            with(SolutionsRepository.CollectionItem) { collectionsWithPages.toCollectionItem() }
        )
    }
}
