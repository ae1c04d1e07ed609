/*
 * Turns the DAO's nullable CollectionWithPages flow into a CollectionItem flow: each collect call
 * runs the source through a new CollectionFlowCollector, which drops null values.
 */
package com.cytefen.android.repositories.solutions

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CollectionFlowTransform(private val flow: Flow<CollectionWithPages?>) : Flow<SolutionsRepository.CollectionItem> {

    override suspend fun collect(collector: FlowCollector<SolutionsRepository.CollectionItem>) {
        flow.collect(
            CollectionFlowCollector(collector)
        )
    }
}
