/*
 * Maps each upstream list to whether it has elements, so an empty list emits false to the wrapped
 * collector.
 */
package com.cytefen.android.home

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector class, used from [HomeActivityNonEmptyFlow].
 */
class HomeActivityNonEmptyFlowCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<List<*>> {
    override suspend fun emit(value: List<*>) =
        collector.emit(value.isNotEmpty())
}
