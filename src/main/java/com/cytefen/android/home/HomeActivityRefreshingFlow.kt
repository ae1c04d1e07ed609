package com.cytefen.android.home

import com.cytefen.android.repositories.dashboards.DashboardRepository.RefreshState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow entry that emits `true` when a refresh is in progress.
 */
class HomeActivityRefreshingFlow(private val upstream: Flow<RefreshState>) : Flow<Boolean> {
    /**
     * Each collect call collects the upstream again and maps every RefreshState to a Boolean.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        upstream.collect(HomeActivityRefreshingFlowCollector(collector))
}
