/*
 * Wraps the DAO's workspace collections flow. Each collect call runs the source through a new
 * WorkspaceCollectionsFlowCollector, emitting the converted lists in source order.
 */
package com.cytefen.android.repositories.solutions

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WorkspaceCollectionsFlowTransform(private val flow: Flow<List<CollectionWithPages>>) : Flow<List<SolutionsRepository.CollectionItem>> {

    override suspend fun collect(collector: FlowCollector<List<SolutionsRepository.CollectionItem>>) {
        flow.collect(
            WorkspaceCollectionsFlowCollector(collector)
        )
    }
}
