package com.cytefen.android.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter that emits `true` if the underlying list is non-empty.
 */
class HomeActivityNonEmptyFlow(private val upstream: Flow<List<*>>) : Flow<Boolean> {
    /**
     * Emits one Boolean per upstream list, so an empty list emits false.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        upstream.collect(HomeActivityNonEmptyFlowCollector(collector))
}
