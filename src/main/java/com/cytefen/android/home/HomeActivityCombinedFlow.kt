// combineInternal is internal to kotlinx.coroutines, so its visibility check is suppressed here.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.cytefen.android.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

/**
 * Flow adapter that combines the given upstream Flows into a single Boolean flow.
 */
class HomeActivityCombinedFlow(private val flows: Array<Flow<Boolean>>) : Flow<Boolean> {
    /**
     * Emits nothing until every upstream flow has produced a value, then recombines the latest
     * values on each new emission.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        collector.combineInternal(
            flows,
            CombineFlowsArrayFactory(flows),
            HomeActivityCombineTransform()
        )
}
