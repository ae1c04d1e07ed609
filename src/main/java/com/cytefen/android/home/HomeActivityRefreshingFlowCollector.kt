/*
 * Converts each RefreshState into a Boolean for the wrapped collector, true only for REFRESHING
 * and false for every other state, once per upstream value.
 */
package com.cytefen.android.home

import com.cytefen.android.repositories.dashboards.DashboardRepository.RefreshState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector class, used from [HomeActivityRefreshingFlow].
 */
class HomeActivityRefreshingFlowCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<RefreshState> {
    override suspend fun emit(value: RefreshState) =
        collector.emit(value == RefreshState.REFRESHING)
}
