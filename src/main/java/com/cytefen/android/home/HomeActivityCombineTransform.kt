package com.cytefen.android.home

import kotlinx.coroutines.flow.FlowCollector

/**
 * Combine step of [HomeActivityCombinedFlow]: emits true when any of the latest values is true.
 */
class HomeActivityCombineTransform : suspend (FlowCollector<Boolean>, Array<Boolean>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Boolean>, values: Array<Boolean>) {
        @Suppress("UNCHECKED_CAST")
        collector.emitAnyTrue(values as Array<Boolean?>)
    }
}
